/* Stand-in web service calls: admin fleets, alarm vehicles and upload records (see WebStub). */
package com.telleto.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AdminCalls {

	/** The company (users row) of a csID. */
	static JSONObject company(String csID) {
		for (JSONObject user : WebStub.rows("users"))
			if (user.getString("csID").equals(csID))
				return user;
		return new JSONObject();
	}

	/** The vehicles of sPra's company with an alarm or offline (no position within 15 minutes), a page of them (indxPg from 1). */
	public static Object GetOffAndA(Map<String, String> form) {
		JSONObject pra = WebStub.pra(form);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject v : VehicleCalls.vehiclesOf(pra.getString("csID"), pra.getString("csRole"))) {
			JSONArray track = v.getJSONArray("track");
			if (v.getIntValue("alarm") == 0 && track.getJSONObject(track.size() - 1).getDoubleValue("ago") <= 15)
				continue;
			JSONObject row = VehicleCalls.last(v);
			row.put("csName", company(v.getString("csID")).getString("csName"));
			list.add(row);
		}
		if (list.isEmpty())
			return WebStub.answer(2, "没有报警车辆", null);
		int per = pra.getIntValue("cntPerPg");
		JSONObject page = new JSONObject(true);
		page.put("indxPg", pra.getIntValue("indxPg"));
		page.put("totPg", (list.size() + per - 1) / per);
		page.put("cntPerPg", per);
		page.put("lsObj", WebStub.page(list, pra.getIntValue("indxPg"), per));
		return WebStub.ok(page);
	}

	/** Every company (the admin's too), without passwords. */
	public static Object GetEntForAdmin(Map<String, String> form) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject user : WebStub.rows("users")) {
			JSONObject ent = (JSONObject) user.clone();
			ent.remove("psd");
			list.add(ent);
		}
		return WebStub.ok(list);
	}

	static String t(double ago) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(WebStub.at(ago));
	}

	/**
	 * The upload records of a device, newest first: each "transfers" upload (minutes ago, by a gateway) hands over the
	 * device's readings taken since its upload before (the oldest upload only marks a start); uploads with no reading
	 * give no record.
	 */
	static List<JSONObject> transfers(JSONObject dev) {
		List<double[]> uploads = new ArrayList<>();
		for (JSONObject row : WebStub.rows("transfers"))
			if (row.getIntValue("tempDevID") == dev.getIntValue("tempDevID"))
				for (Object ago : row.getJSONArray("uploads"))
					uploads.add(new double[] {((Number) ago).doubleValue(), row.getIntValue("gateID")});
		uploads.sort((a, b) -> Double.compare(a[0], b[0]));
		String asName = "";
		for (JSONObject v : WebStub.rows("vehicles"))
			if (v.getIntValue("gpsID") == dev.getIntValue("containerID"))
				asName = v.getString("asName");
		List<JSONObject> list = new ArrayList<>();
		for (int k = 0; k + 1 < uploads.size(); k++) {
			double sp = uploads.get(k)[0], st = uploads.get(k + 1)[0];
			JSONObject max = null, min = null;
			int count = 0;
			for (Object o : dev.getJSONArray("readings")) {
				JSONObject r = (JSONObject) o;
				if (r.getDoubleValue("ago") <= sp || r.getDoubleValue("ago") >= st)
					continue;
				count++;
				if (max == null || r.getDoubleValue("tempVal") > max.getDoubleValue("tempVal"))
					max = r;
				if (min == null || r.getDoubleValue("tempVal") < min.getDoubleValue("tempVal"))
					min = r;
			}
			if (count == 0)
				continue;
			JSONObject gate = new JSONObject();
			for (JSONObject g : WebStub.rows("gates"))
				if (g.getIntValue("gateID") == (int) uploads.get(k)[1])
					gate = g;
			JSONObject trans = new JSONObject(true);
			trans.put("gateID", gate.getIntValue("gateID"));
			trans.put("asName", asName);
			trans.put("dataCnt", count);
			trans.put("gateAddr", gate.getString("gateAddr"));
			trans.put("gateName", gate.getString("gateName"));
			trans.put("maxTemp", max.getDoubleValue("tempVal"));
			trans.put("maxTime", t(max.getDoubleValue("ago")));
			trans.put("minTemp", min.getDoubleValue("tempVal"));
			trans.put("minTime", t(min.getDoubleValue("ago")));
			trans.put("stTime", t(st));
			trans.put("spTime", t(sp));
			trans.put("transTime", t(sp));
			list.add(trans);
		}
		return list;
	}

	/** The records of sPra's range (by transTime) from the given ones, a page of them (indxPg from 0). */
	static Object transPage(Map<String, String> form, List<JSONObject> all) {
		JSONObject pra = WebStub.pra(form);
		Date st = WebStub.parse(pra.getString("stTime")), sp = WebStub.parse(pra.getString("spTime"));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject trans : all) {
			Date time = WebStub.parse(trans.getString("transTime").replace('T', ' '));
			if (!time.before(st) && !time.after(sp))
				list.add(trans);
		}
		list.sort((a, b) -> b.getString("transTime").compareTo(a.getString("transTime")));
		if (list.isEmpty())
			return WebStub.answer(0, "没有数据", null);
		return WebStub.ok(WebStub.page(list, pra.getIntValue("indxPg") + 1, pra.getIntValue("cntPerPg")));
	}

	/** Upload records of gateway extraPra. */
	public static Object GetTransByGate(Map<String, String> form) {
		String gateID = WebStub.pra(form).getString("extraPra");
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject dev : WebStub.rows("tempDevs"))
			for (JSONObject trans : transfers(dev))
				if (trans.getString("gateID").equals(gateID))
					all.add(trans);
		return transPage(form, all);
	}

	/** Upload records of the device in container extraPra. */
	public static Object GetTransByDev(Map<String, String> form) {
		JSONObject dev = TempCalls.deviceIn(WebStub.pra(form).getIntValue("extraPra"));
		return transPage(form, dev == null ? new ArrayList<>() : transfers(dev));
	}

	/** Puts device sTempDev (by tempDevID) into its containerID; a device that was in that container leaves it. */
	public static Object BindTemp(Map<String, String> form) {
		JSONObject sent = JSON.parseObject(form.get("sTempDev"));
		for (JSONObject dev : WebStub.rows("tempDevs"))
			if (dev.getIntValue("tempDevID") == sent.getIntValue("tempDevID")) {
				JSONObject before = TempCalls.deviceIn(sent.getIntValue("containerID"));
				if (before != null)
					before.put("containerID", 0);
				dev.put("containerID", sent.getIntValue("containerID"));
				return WebStub.ok(null);
			}
		return WebStub.answer(0, "设备不存在", null);
	}
}
