/* Stand-in web service calls: tracks, stops, mileage and fuel (see WebStub). */
package com.telleto.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GpsCalls {

	static JSONObject vehicle(int gpsID) {
		for (JSONObject v : WebStub.rows("vehicles"))
			if (v.getIntValue("gpsID") == gpsID)
				return v;
		return null;
	}

	static boolean within(Date t, JSONObject pra) {
		return !t.before(WebStub.parse(pra.getString("stTime"))) && !t.after(WebStub.parse(pra.getString("spTime")));
	}

	/** The vehicle's track points in the query's time range, oldest first, each with its "time" (a Date). */
	static List<JSONObject> points(JSONObject v, JSONObject pra) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray track = v.getJSONArray("track");
		for (int i = 0; i < track.size(); i++) {
			JSONObject p = new JSONObject(track.getJSONObject(i));
			p.put("time", WebStub.at(p.getDoubleValue("ago")));
			if (within(p.getDate("time"), pra))
				list.add(p);
		}
		list.sort(Comparator.comparing(p -> p.getDate("time")));
		return list;
	}

	/** The geocoder stand-in's address of a row's lat, lng. */
	static Object address(JSONObject row) {
		Map<String, String> at = new HashMap<>();
		at.put("X", row.getString("lng"));
		at.put("Y", row.getString("lat"));
		return AccountCalls.GetLocation(at);
	}

	static JSONObject lsObj(List<?> rows) {
		JSONObject obj = new JSONObject();
		obj.put("lsObj", rows);
		return obj;
	}

	/** The track in the range: one row a point. */
	public static Object GetHis(Map<String, String> form) {
		JSONObject pra = WebStub.pra(form), v = vehicle(pra.getIntValue("gpsID"));
		if (v == null)
			return WebStub.answer(2, "没有该车辆", null);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : points(v, pra))
			rows.add(trackRow(v, p, p.getDate("time"), p.getIntValue("alarm"), false));
		return WebStub.ok(rows);
	}

	/** The row of vehicle v's track point p at time t; lat, lng and mil as strings when text, else as in the data. */
	static JSONObject trackRow(JSONObject v, JSONObject p, Date t, int alarm, boolean text) {
		JSONObject row = new JSONObject(true);
		row.put("alarm", alarm);
		row.put("asName", v.getString("asName"));
		row.put("gpsID", v.getIntValue("gpsID"));
		row.put("gpsTime", WebStub.format(t));
		for (String key : new String[] {"lat", "lng", "mil"})
			row.put(key, text ? p.getString(key) : p.get(key));
		row.put("speed", p.getIntValue("speed"));
		row.put("temp1", p.getIntValue("pos_temp1"));
		row.put("temp2", p.getIntValue("pos_temp2"));
		return row;
	}

	/**
	 * Stops in the range: each run of points with speed 0, from its first point to the next moving point (or to the
	 * end of the range, at most now), at least extraPra minutes long; paged.
	 */
	public static Object getStop(Map<String, String> form) {
		JSONObject pra = WebStub.pra(form), v = vehicle(pra.getIntValue("gpsID"));
		String extra = pra.getString("extraPra");
		double minutes = extra == null || extra.trim().isEmpty() ? 0 : Double.parseDouble(extra);
		List<JSONObject> stops = new ArrayList<>();
		List<JSONObject> points = v == null ? new ArrayList<>() : points(v, pra);
		for (int i = 0; i < points.size(); i++) {
			JSONObject p = points.get(i);
			if (p.getIntValue("speed") != 0 || i > 0 && points.get(i - 1).getIntValue("speed") == 0)
				continue;
			int j = i;
			while (j < points.size() && points.get(j).getIntValue("speed") == 0)
				j++;
			Date st = p.getDate("time");
			Date sp = j < points.size() ? points.get(j).getDate("time")
					: new Date(Math.min(System.currentTimeMillis(), WebStub.parse(pra.getString("spTime")).getTime()));
			long secs = (sp.getTime() - st.getTime()) / 1000;
			if (secs <= 0 || secs < minutes * 60)
				continue;
			JSONObject row = new JSONObject(true);
			row.put("sp_ID", v.getString("gpsID") + "-" + (stops.size() + 1));
			row.put("asName", v.getString("asName"));
			row.put("sp_StTime", WebStub.format(st));
			row.put("sp_SpTime", WebStub.format(sp));
			row.put("sp_Dur", (secs >= 86400 ? secs / 86400 + "." : "")
					+ String.format("%02d:%02d:%02d", secs % 86400 / 3600, secs % 3600 / 60, secs % 60));
			row.put("sp_Lng", p.getDoubleValue("lng"));
			row.put("sp_Lat", p.getDoubleValue("lat"));
			row.put("sp_Addr", address(p));
			stops.add(row);
		}
		if (stops.isEmpty())
			return WebStub.answer(2, "没有停留点", null);
		return WebStub.ok(lsObj(WebStub.page(stops, pra.getIntValue("indxPg"), pra.getIntValue("cntPerPg"))));
	}

	/**
	 * Daily mileage and fuel (qryType 2 and 7 alike): a row for each day of the range with track points; each leg
	 * between two points of the range counts on the later point's day, its fuel as the drop of the reading.
	 */
	public static Object getDayMil(Map<String, String> form) {
		JSONObject pra = WebStub.pra(form), v = vehicle(pra.getIntValue("gpsID"));
		if (v == null)
			return WebStub.answer(2, "没有该车辆", null);
		List<JSONObject> points = points(v, pra);
		Map<String, double[]> days = new TreeMap<>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < points.size(); i++) {
			double[] d = days.computeIfAbsent(day.format(points.get(i).getDate("time")), k -> new double[2]);
			if (i > 0) {
				d[0] += points.get(i).getDoubleValue("mil") - points.get(i - 1).getDoubleValue("mil");
				d[1] += Math.max(0, points.get(i - 1).getDoubleValue("oil") - points.get(i).getDoubleValue("oil"));
			}
		}
		List<JSONObject> rows = new ArrayList<>();
		for (Map.Entry<String, double[]> e : days.entrySet()) {
			JSONObject row = new JSONObject(true);
			row.put("date", e.getKey());
			row.put("asName", v.getString("asName"));
			row.put("mil", String.format("%.1f", e.getValue()[0]));
			row.put("oil", String.format("%.1f", e.getValue()[1]));
			rows.add(row);
		}
		return WebStub.ok(lsObj(rows));
	}

	/** Fuel events of the vehicle starting in the range, rising (sign 1) or falling (sign -1). */
	static Object fuelEvents(Map<String, String> form, int sign) {
		JSONObject pra = WebStub.pra(form), v = vehicle(pra.getIntValue("gpsID"));
		List<JSONObject> rows = new ArrayList<>();
		List<JSONObject> events = WebStub.rows("fuelEvents");
		for (int i = 0; i < events.size(); i++) {
			JSONObject e = events.get(i);
			Date st = WebStub.at(e.getDoubleValue("ago"));
			if (v == null || e.getIntValue("gpsID") != v.getIntValue("gpsID") || !within(st, pra)
					|| Integer.signum(e.getIntValue("spOil") - e.getIntValue("stOil")) != sign)
				continue;
			JSONObject row = new JSONObject(true);
			row.put("oEnt_ID", String.valueOf(i + 1));
			row.put("asName", v.getString("asName"));
			row.put("oEnt_StTime", WebStub.format(st));
			row.put("oEnt_SpTime", WebStub.format(WebStub.at(e.getDoubleValue("spAgo"))));
			row.put("oEnt_stOil", e.getString("stOil"));
			row.put("oEnt_spOil", e.getString("spOil"));
			row.put("oEnt_Lng", e.getDoubleValue("lng"));
			row.put("oEnt_Lat", e.getDoubleValue("lat"));
			row.put("oEnt_Addr", address(e));
			rows.add(row);
		}
		return WebStub.ok(lsObj(rows));
	}

	public static Object getOilAdd(Map<String, String> form) {
		return fuelEvents(form, 1);
	}

	public static Object getOilSub(Map<String, String> form) {
		return fuelEvents(form, -1);
	}
}
