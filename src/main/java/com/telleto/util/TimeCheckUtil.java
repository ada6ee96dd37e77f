/*
 * Checks a time string in the form yyyy/MM/dd HH:mm:ss, read in the default time zone, against the
 * current clock.
 */
package com.telleto.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeCheckUtil {
	/**
	 * 检查传入的时间是否在系统时间15分钟以内
	 */
	public static boolean isWithinFifteenMinutes(String time){
		Date currentTime = new Date();//系统当前时间
		SimpleDateFormat   format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date  givenTime = null;
		try {
			givenTime = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		long elapsed = currentTime.getTime()-givenTime.getTime();
		// The limit is 900000 ms; a time in the future gives a negative gap and also passes.
		if (elapsed <= 15*1000*60){
			return true;
		}
		return false;
	}
}
