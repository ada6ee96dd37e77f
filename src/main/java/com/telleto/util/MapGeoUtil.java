/*
 * Geometry helpers for map polylines that treat longitude as x and latitude as y, with no scaling
 * between them. Also holds a first-write-wins string cache shared by the whole process, and a
 * coordinate conversion through the map SDK's CoordinateConverter.
 */
package com.telleto.util;

import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapGeoUtil {

	private static final double POSITION_TOLERANCE = 0.000020;

	/**
	 * Insertion order is kept and nothing is ever removed, so the map grows with every new key.
	 */
	public static Map<String, String> cache = new LinkedHashMap<String, String>();

	// existing keys are not overwritten
	public static void cacheValue(String key, String value) {
		if (cache.containsKey(key)) return;
		cache.put(key, value);
	}
	
	public static String getCachedValue(String key) {
		return cache.get(key);
	}
	
	/**
	 * index from 0 
	 */
	public static double angleAtIndex(int index, Polyline polyline) {
		// A segment needs both index and index + 1, so the last valid index is the point count
		// minus 2.
		if(index + 1 >= polyline.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng first = polyline.getPoints().get(index);
		LatLng second = polyline.getPoints().get(index + 1);
		return lineAngle(first, second);
	}

	public static double lineAngle (LatLng spoint, LatLng epoint) {
		double k = slopeOf(spoint, epoint);
		if (k == Double.MAX_VALUE) {
			// a vertical line
			if (epoint.latitude > spoint.latitude) return 0;
			else return 180;
		}
		float sub = 0;
		if (epoint.longitude < spoint.longitude) sub = 180;
		// Gives 0 for due north, 180 for south, -90 for due east and 90 for due west. For a
		// segment rising one unit of latitude per unit of longitude eastward, k is 1 and atan
		// gives 45, so the result is 45 - 90 = -45.
		return (Math.atan(k) / Math.PI * 180 + sub - 90);
	}
	
	public static double interceptOf(double slope, LatLng point) {
		return point.latitude - slope * point.longitude;
	}
	
	public static double slopeOf(LatLng spoint, LatLng epoint) {
		if (epoint.longitude == spoint.longitude) return Double.MAX_VALUE;
		return (epoint.latitude - spoint.latitude) / (epoint.longitude - spoint.longitude);
	}

	public static double toleranceFor(double slope) {
		if (slope == Double.MAX_VALUE) return POSITION_TOLERANCE;
		// Scales the tolerance by |sin(atan(slope))|: slope 0 gives 0, and slope 1 gives about
		// 0.0000141.
		return Math.abs(POSITION_TOLERANCE * slope / Math.sqrt(slope * slope + 1));
	}

	public static LatLng convertCoord(LatLng in) {
		CoordinateConverter converter  = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		converter.coord(in);
		return converter.convert();
	}
}
