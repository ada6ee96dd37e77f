/* Stand-in web service calls: temperature devices and readings (see WebStub). */
package com.telleto.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TempCalls {

	/** Device and reading times as the wireless screens read them. */
	static String dashed(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	/**
	 * A reading's time counts by its minute, as the app's windows are given in minutes; a window takes the minutes after
	 * its start up to its end, so windows that follow each other (the history's pages) share no reading.
	 */
	static boolean within(Date t, Date st, Date sp) {
		long minute = t.getTime() / 60000 * 60000;
		return minute > st.getTime() && minute <= sp.getTime();
	}

	static JSONObject deviceIn(int containerID) {
		for (JSONObject dev : WebStub.rows("tempDevs"))
			if (dev.getIntValue("containerID") == containerID)
				return dev;
		return null;
	}

	/** The time of a device's newest reading, or "" when it has none. */
	static String lastTime(JSONObject dev) {
		JSONArray readings = dev.getJSONArray("readings");
		double ago = Double.MAX_VALUE;
		for (int i = 0; i < readings.size(); i++)
			ago = Math.min(ago, readings.getJSONObject(i).getDoubleValue("ago"));
		return readings.isEmpty() ? "" : dashed(WebStub.at(ago));
	}

	/** The company's vehicles (containers) with the temperature device each carries. */
	public static Object GetTGpsInfoByCSID(Map<String, String> form) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject v : VehicleCalls.vehiclesOf(form.get("csID"), form.get("csRole"))) {
			JSONObject last = VehicleCalls.last(v);
			JSONObject dev = deviceIn(v.getIntValue("gpsID"));
			JSONObject row = new JSONObject(true);
			row.put("alarm", dev == null ? 0 : dev.getIntValue("alarm"));
			row.put("asName", v.getString("asName"));
			row.put("containerID", v.getIntValue("gpsID"));
			row.put("license", v.getString("license"));
			row.put("elec", dev == null ? 0 : dev.getIntValue("elec"));
			row.put("lastDataTime", dev == null ? "" : lastTime(dev));
			row.put("lat", last.getDoubleValue("lat"));
			row.put("lng", last.getDoubleValue("lng"));
			row.put("SN", dev == null ? "" : dev.getString("SN"));
			row.put("speed", last.getDoubleValue("speed"));
			row.put("tempDevID", dev == null ? 0 : dev.getIntValue("tempDevID"));
			list.add(row);
		}
		return list.isEmpty() ? WebStub.answer(0, "没有数据", null) : WebStub.ok(list);
	}

	public static Object GetTempDevBySN(Map<String, String> form) {
		for (JSONObject dev : WebStub.rows("tempDevs"))
			if (dev.getString("SN").equals(form.get("SN"))) {
				JSONObject out = new JSONObject(true);
				for (String key : dev.keySet())
					if (!key.equals("readings"))
						out.put(key, dev.get(key));
				out.put("lastDataTime", lastTime(dev));
				out.put("lastWorkTime", lastTime(dev));
				return WebStub.ok(out);
			}
		return WebStub.answer(0, "设备不存在", null);
	}

	/** The wireless readings of the device in container gpsID between stTime and spTime, newest first. */
	public static Object GetWTemp(Map<String, String> form) {
		JSONObject pra = WebStub.pra(form);
		Date st = WebStub.parse(pra.getString("stTime")), sp = WebStub.parse(pra.getString("spTime"));
		List<JSONObject> list = new ArrayList<>();
		JSONObject dev = deviceIn(pra.getIntValue("gpsID"));
		JSONArray readings = dev == null ? new JSONArray() : dev.getJSONArray("readings");
		for (int i = 0; i < readings.size(); i++) {
			JSONObject r = readings.getJSONObject(i);
			Date t = WebStub.at(r.getDoubleValue("ago"));
			if (!within(t, st, sp))
				continue;
			JSONObject gate = gateOf(dev, r.getDoubleValue("ago"));
			JSONObject row = new JSONObject(true);
			row.put("gateID", gate.getIntValue("gateID"));
			row.put("gateName", gate.getOrDefault("gateName", ""));
			row.put("moisVal", r.getIntValue("moisVal"));
			row.put("tempDevID", dev.getIntValue("tempDevID"));
			row.put("tempID", dev.getIntValue("tempDevID") * 1000 + i);
			row.put("tempTime", dashed(t));
			row.put("tempVal", r.getString("tempVal"));
			list.add(row);
		}
		list.sort((a, b) -> b.getString("tempTime").compareTo(a.getString("tempTime")));
		return WebStub.ok(list);
	}

	/** The gateway that handed a reading (minutes ago) over: the one of the device's first upload after it ("transfers"). */
	static JSONObject gateOf(JSONObject dev, double ago) {
		double upload = -1;
		int gateID = 0;
		for (JSONObject row : WebStub.rows("transfers"))
			if (row.getIntValue("tempDevID") == dev.getIntValue("tempDevID"))
				for (Object u : row.getJSONArray("uploads"))
					if (((Number) u).doubleValue() < ago && ((Number) u).doubleValue() > upload) {
						upload = ((Number) u).doubleValue();
						gateID = row.getIntValue("gateID");
					}
		for (JSONObject g : WebStub.rows("gates"))
			if (g.getIntValue("gateID") == gateID)
				return g;
		return new JSONObject();
	}

	/** A vehicle's probe readings (its track points) between stTime and spTime, oldest first. */
	public static Object GetStemp(Map<String, String> form) {
		JSONObject pra = WebStub.pra(form);
		Date st = WebStub.parse(pra.getString("stTime")), sp = WebStub.parse(pra.getString("spTime"));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject v : WebStub.rows("vehicles")) {
			if (v.getIntValue("gpsID") != pra.getIntValue("gpsID"))
				continue;
			JSONArray track = v.getJSONArray("track");
			for (int i = 0; i < track.size(); i++) {
				JSONObject p = track.getJSONObject(i);
				Date t = WebStub.at(p.getDoubleValue("ago"));
				if (!within(t, st, sp))
					continue;
				list.add(GpsCalls.trackRow(v, p, t, v.getIntValue("alarm"), true));
			}
		}
		list.sort((a, b) -> a.getString("gpsTime").compareTo(b.getString("gpsTime")));
		return WebStub.ok(WebStub.page(list, pra.getIntValue("indxPg"), pra.getIntValue("cntPerPg")));
	}
}
