/*
 * Parses vehicle list responses and compares timestamps. parseVehicles keeps the parsed response
 * in public static fields, which each call replaces. The time helpers use one per-thread
 * SimpleDateFormat for minute-precision strings and another for day strings, because
 * SimpleDateFormat instances are not safe to share across threads.
 */
package com.telleto.util;

import com.telleto.model.VehicleModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDataUtil {

	public static JSONObject resultJson;
	public static JSONArray objArray;
	public static int unansweredWrites;
	public static boolean isReady;
	public static String textValue = "";
	public static String chartEndTime = "";
	public static int counter = 0;
	public static int index;
	
	public static List<VehicleModel> parseVehicles(String response){
		try {
			List <VehicleModel> vehicles = new ArrayList<VehicleModel>();
			resultJson = new JSONObject(response);
			int code = resultJson.getInt("code");
			// Any code other than 1 returns null without reading obj.
			if (code!= 1) return null;
			objArray=resultJson.getJSONArray("obj");
			for (int i = 0; i < objArray.length(); i++) {
			    JSONObject obj = (JSONObject)objArray.get(i);
			    VehicleModel vehicle = new VehicleModel();
			    // Each get throws on a missing or mistyped key, unlike the opt reads in SearchCar,
			    // so one bad entry makes the whole call return null.
			    vehicle.setGpsID(obj.getInt("gpsID"));
			    vehicle.setGpsTime(obj.getString("gpsTime"));
			    vehicle.setAsName(obj.getString("asName"));
                vehicle.setLicense(obj.getString("license"));
                vehicle.setContact(obj.getString("contact"));
                vehicle.setTel(obj.getString("tel"));
                vehicle.setLat(obj.getDouble("lat"));
                vehicle.setLng(obj.getDouble("lng"));
                vehicle.setDirect(obj.getInt("direct"));
                vehicle.setSpeed(obj.getDouble("speed"));
                vehicle.setMil(obj.getDouble("mil"));
                vehicle.setAlarm(obj.getInt("alarm"));
                vehicle.setStatus(obj.getInt("status"));
                vehicle.setOil(obj.getInt("oil"));
                vehicle.setPos_temp1(obj.getInt("pos_temp1"));
                vehicle.setPos_temp2(obj.getInt("pos_temp2"));
                vehicle.setPos_lockerIsOpen(obj.getInt("pos_lockerIsOpen"));
                vehicle.setPos_lockerIsSnap(obj.getInt("pos_lockerIsSnap"));
                vehicle.setPos_lockerIsCom(obj.getInt("pos_lockerIsCom"));
                vehicle.setPos_lockerIsExist(obj.getInt("pos_lockerIsExist"));
                vehicle.setPos_mgtIsOpen(obj.getInt("pos_mgtIsOpen"));
                vehicles.add(vehicle);
			}
			return vehicles;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal(){
		@Override
		protected Object initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat(){
			return new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
	};

	public static long secondsBetween(String start,String end){
		Date startDate = parseDateTime(start);
		 Date endDate = parseDateTime(end);
		 // Both strings must parse as yyyy-MM-dd HH:mm. 10:00 to 10:30 on the same day gives 1800,
		 // and an end before the start gives a negative count.
		 return (endDate.getTime() - startDate.getTime())/1000;
	}
	
	public static boolean isAfter(String start,String compare){
		Date startDate = parseDateTime(start);
		 Date compareDate = parseDateTime(compare);
		 // Strictly later: equal times give false.
		 return ( compareDate.getTime() > startDate.getTime());
	}
	
	public static boolean isPast(String compare){
		Date date = parseDateTime(compare);
		Date now = new Date();
		// A time equal to now counts as past.
		return (date.getTime() <= now.getTime());
	}
	
	public static Date parseDateTime(String in){
		try{
			return dateTimeFormat.get().parse(in);
		}catch(ParseException e){
			// A parse failure gives null rather than throwing.
			return null;
		}
	}
	private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal(){
		@Override
		protected Object initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat(){
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};
	
	public static boolean isToday(String in){
		// Parsed with the minute format, so the input needs a time part; a string that fails to
		// parse gives false.
		Date date = parseDateTime(in);
		Date today  = new Date();
		if (date == null) return false;
		// Both dates are rendered as yyyy-MM-dd in the default time zone and compared as text.
		return (dateFormat.get().format(today)).equals(dateFormat.get().format(date));
	}
}
