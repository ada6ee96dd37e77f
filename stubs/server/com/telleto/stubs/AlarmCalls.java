/* Stand-in web service calls: alarms, over-speed (see WebStub). */
package com.telleto.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AlarmCalls {

	static final int OVER_SPEED = 0x10000;

	/** The alarms of these vehicles, newest first, starting within the sPra's stTime..spTime (if given), of a type in mask (if not 0). */
	static List<JSONObject> alarms(List<JSONObject> vehicles, JSONObject pra, int mask) {
		List<Integer> ids = new ArrayList<>();
		for (JSONObject v : vehicles)
			ids.add(v.getIntValue("gpsID"));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : WebStub.rows("alarms")) {
			Date st = WebStub.at(a.getDoubleValue("ago"));
			if (ids.contains(a.getIntValue("gpsID")) && (mask == 0 || (a.getIntValue("entType") & mask) != 0)
					&& (pra.getString("stTime") == null || !st.before(WebStub.parse(pra.getString("stTime"))))
					&& (pra.getString("spTime") == null || !st.after(WebStub.parse(pra.getString("spTime")))))
				list.add(a);
		}
		list.sort(Comparator.comparingDouble(a -> a.getDoubleValue("ago")));
		return list;
	}

	static JSONObject vehicle(int gpsID) {
		for (JSONObject v : WebStub.rows("vehicles"))
			if (v.getIntValue("gpsID") == gpsID)
				return v;
		return null;
	}

	/** An alarm as the lists show it, or with details: the vehicle's licence, lock and the nearest track point's readings. */
	static JSONObject row(JSONObject alarm, boolean details) {
		JSONObject v = vehicle(alarm.getIntValue("gpsID"));
		JSONObject o = new JSONObject(true);
		o.put("entID", alarm.get("entID"));
		for (JSONObject user : WebStub.rows("users"))
			if (user.getString("csID").equals(v.getString("csID")))
				o.put("csName", user.get("csName"));
		o.put("asName", v.get("asName"));
		o.put("entType", alarm.get("entType"));
		o.put("entDesc", alarm.get("entDesc"));
		o.put("stTime", WebStub.format(WebStub.at(alarm.getDoubleValue("ago"))));
		o.put("stLng", alarm.get("lng"));
		o.put("stLat", alarm.get("lat"));
		o.put("stAddr", null);
		if (details) {
			JSONArray track = v.getJSONArray("track");
			JSONObject point = track.getJSONObject(0);
			for (int i = 1; i < track.size(); i++)
				if (Math.abs(track.getJSONObject(i).getDoubleValue("ago") - alarm.getDoubleValue("ago"))
						< Math.abs(point.getDoubleValue("ago") - alarm.getDoubleValue("ago")))
					point = track.getJSONObject(i);
			o.put("license", v.get("license"));
			o.put("speed", alarm.get("speed"));
			o.put("oil", point.get("oil"));
			o.put("temp1", point.get("pos_temp1"));
			o.put("temp2", point.get("pos_temp2"));
			o.put("lockStat", v.get("pos_lockerIsOpen"));
			o.put("spTime", WebStub.format(WebStub.at(alarm.getDoubleValue("spAgo"))));
		}
		return o;
	}

	/** Page indxPg of the rows, with nulls written (the app reads every key). */
	static String paged(List<JSONObject> alarms, JSONObject pra, boolean details) {
		int cnt = pra.getIntValue("cntPerPg"), indx = pra.getIntValue("indxPg");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : WebStub.page(alarms, indx, cnt))
			rows.add(row(a, details));
		JSONObject obj = new JSONObject(true);
		obj.put("indxPg", indx);
		obj.put("totPg", (alarms.size() + cnt - 1) / cnt);
		obj.put("cntPerPg", cnt);
		obj.put("lsObj", rows);
		return JSON.toJSONString(WebStub.ok(obj), SerializerFeature.WriteMapNullValue);
	}

	/** The company's alarms (of secType and in stTime..spTime if given); code 2 if it has none at all. */
	public static Object GetAlarms(Map<String, String> form) {
		JSONObject pra = WebStub.pra(form);
		List<JSONObject> vehicles = VehicleCalls.vehiclesOf(pra.getString("csID"), pra.getString("csRole"));
		if (alarms(vehicles, new JSONObject(), 0).isEmpty())
			return WebStub.answer(2, "没有报警车辆", null);
		return paged(alarms(vehicles, pra, pra.getIntValue("secType")), pra, false);
	}

	public static Object getAlarmDt(Map<String, String> form) {
		for (JSONObject a : WebStub.rows("alarms"))
			if (a.getString("entID").equals(form.get("entID")))
				return JSON.toJSONString(WebStub.ok(row(a, true)), SerializerFeature.WriteMapNullValue);
		return WebStub.answer(0, "没有数据", null);
	}

	/** A vehicle's over-speed alarms in stTime..spTime. */
	public static Object getOverSpeed(Map<String, String> form) {
		JSONObject pra = WebStub.pra(form);
		List<JSONObject> vehicles = new ArrayList<>();
		if (vehicle(pra.getIntValue("gpsID")) != null)
			vehicles.add(vehicle(pra.getIntValue("gpsID")));
		return paged(alarms(vehicles, pra, OVER_SPEED), pra, true);
	}
}
