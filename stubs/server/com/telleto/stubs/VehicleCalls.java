/* Stand-in web service calls: the vehicles' last positions (see WebStub). */
package com.telleto.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VehicleCalls {

	/** The vehicles of a company (every company's for role 0). */
	public static List<JSONObject> vehiclesOf(String csID, String csRole) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject v : WebStub.rows("vehicles"))
			if ("0".equals(csRole) || v.getString("csID").equals(csID))
				list.add(v);
		return list;
	}

	/** A vehicle with its last position, gpsTime, and spSecs: how long it has stood (0 while moving). */
	public static JSONObject last(JSONObject vehicle) {
		JSONObject out = new JSONObject(true);
		for (String key : vehicle.keySet())
			if (!key.equals("track") && !key.equals("csID"))
				out.put(key, vehicle.get(key));
		JSONArray track = vehicle.getJSONArray("track");
		JSONObject point = track.getJSONObject(track.size() - 1);
		for (String key : point.keySet())
			if (!key.equals("ago"))
				out.put(key, point.get(key));
		out.put("gpsTime", WebStub.format(WebStub.at(point.getDoubleValue("ago"))));
		double stoodSince = point.getDoubleValue("ago");
		for (int i = track.size() - 1; i >= 0 && track.getJSONObject(i).getDoubleValue("speed") == 0; i--)
			stoodSince = track.getJSONObject(i).getDoubleValue("ago");
		out.put("spSecs", point.getDoubleValue("speed") == 0 ? (int) ((System.currentTimeMillis() - WebStub.at(stoodSince).getTime()) / 1000) : 0);
		return out;
	}

	public static Object GetLastGpsInfoByCSID(Map<String, String> form) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject v : vehiclesOf(form.get("csID"), form.get("csRole")))
			list.add(last(v));
		return list.isEmpty() ? WebStub.answer(0, "没有数据", null) : WebStub.ok(list);
	}

	public static Object GetLastGpsInfoByGPSID(Map<String, String> form) {
		for (JSONObject v : WebStub.rows("vehicles"))
			if (v.getString("gpsID").equals(form.get("GPSID")))
				return WebStub.ok(last(v));
		return WebStub.answer(0, "没有数据", null);
	}
}
