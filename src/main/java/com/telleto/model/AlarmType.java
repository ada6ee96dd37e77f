/*
 * Relates the alarm bits of a device status word to Chinese alarm names. Three static tables hold
 * the same sixteen name-bit pairs in the same order. buildAlarmMap returns a name-to-bit map whose
 * groups depend on a configuration code, and describeAlarms lists the names of the set bits,
 * highest bit first.
 */
package com.telleto.model;

import com.telleto.util.StatusBitUtil;

import java.util.HashMap;
import java.util.Map;

public class AlarmType {
	public static final String[] alarmNames = { "GPS通讯错误", // B8
			"GPS无法定位", // B9
			"电子锁通讯错误", // B10
			"温度1异常", // B6
			"温度2异常", // B25
			"紧急报警", // B14
			"断电报警 ", // B15
			"油箱连接错误", // B0
			"油量可疑 ", // B2
			"油量异常", // B3
			"油量较少", // B4
			"超速报警", // B16
			"停留报警", // B21
			"电子锁状态变化", // B22
			"温控2连接错误", // B24
			"温控1连接错误", // B12
	};
	/**
	 * Parallel to alarmNames: index i holds the bit for alarmNames[i], so the two arrays must be
	 * edited together and keep the same length.
	 */
	public static final int[] alarmBits = { 0x0100, 0x0200, 0x0400, 0x0040,
			0x2000000, 0x4000, 0x8000, 0x0001, 0x0004, 0x0008, 0x0010, 0x10000,
			0x200000, 0x400000, 0x1000000, 0x1000 };

	/**
	 * Each mask here is hex text, which Integer.decode can read; Integer.parseInt on a value such
	 * as "0x0100" throws NumberFormatException.
	 */
	public static final String[][] alarmCodeTable = { { "GPS通讯错误", "0x0100" }, // B8
			{ "GPS无法定位", "0x0200" }, // B9
			{ "电子锁通讯错误", "0x0400" }, // B10

			{ "温度1异常", "0x0040" }, // B6
			{ "温度2异常", "0x2000000" }, // B25

			{ "紧急报警", "0x4000" }, // B14
			{ "断电报警 ", "0x8000" }, // B15

			{ "油箱连接错误", "0x0001" }, // B0
			{ "油量可疑 ", "0x0004" }, // B2
			{ "油量异常", "0x0008" }, // B3
			{ "油量较少", "0x0010" }, // B4
			{ "超速报警", "0x10000" }, // B16
			{ "停留报警", "0x200000" }, // B21
			{ "电子锁状态变化", "0x400000" }, // B22
			{ "温控2连接错误", "0x1000000" }, // B24
			{ "温控1连接错误", "0x1000" } // B12
	};

	/**
	 * 根据设备配置码生成报警名称与报警位的对应表
	 */
	public static Map<String, Integer> buildAlarmMap(String alarmCodeStr) {

		// The code is parsed as decimal, so a null or non-numeric string throws
		// NumberFormatException before the map is created.
		int alarmCode = Integer.parseInt(alarmCodeStr);

		Map<String, Integer> alarmCodeMap = new HashMap<String, Integer>();
		// gps通讯错误
		alarmCodeMap.put("GPS通讯错误", 0x0100);
		// gps无法定位错误
		alarmCodeMap.put("GPS无法定位", 0x0200);
		// 紧急报警
		alarmCodeMap.put("紧急报警", 0x4000);
		// 断电报警
		alarmCodeMap.put("断电报警", 0x8000);

		// 松散的电子锁问题，先把电子锁问题都加入
		if (StatusBitUtil.isBit2Set(alarmCode)) {
			// The four entries above appear in every map, and the three optional groups add up to
			// eleven more, so the map holds between 4 and 15 entries.
			alarmCodeMap.put("电子锁通讯错误", 0x0400);
			// Bit 0x0080 appears only here and in describeAlarms; none of the three tables above
			// includes it.
			alarmCodeMap.put("电子锁主机通信异常", 0x0080);
			alarmCodeMap.put("电子锁状态变化", 0x400000);
		}
		// 油箱相关
		if (StatusBitUtil.isBit1Set(alarmCode)) {
			alarmCodeMap.put("油箱连接错误", 0x0001);
			alarmCodeMap.put("油量可疑", 0x0004);
			alarmCodeMap.put("油量异常", 0x0008);
			alarmCodeMap.put("油量较少", 0x0010);
		}

		if (StatusBitUtil.isBit3Set(alarmCode)) {
			alarmCodeMap.put("温度1异常", 0x0040);
			// B25 温度2异常
			alarmCodeMap.put("温度2异常", 0x2000000);
			alarmCodeMap.put("温控1连接错误", 0x1000);
			// B24 温控2连接错误
			alarmCodeMap.put("温控2连接错误", 0x1000000);
		}

		return alarmCodeMap;
	}

	public static String describeAlarms(int alarmCode) {

		String alarmInfo = "";
		// Zero returns "无". Otherwise each matched name is appended with trailing spaces, so the
		// result ends in spaces, and it is empty when only untested bits such as B1 or B5 are set.
		if (alarmCode == 0) {
			alarmInfo = "无";
		} else {
			// Each test x % 2^(n+1) >= 2^n checks bit n of a non-negative code. For example,
			// 0x4100 matches 0x4000 and 0x100, giving "紧急报警   GPS通讯错误    ". A negative code leaves
			// a negative remainder, so it matches no test.
			if (alarmCode % 0x4000000 >= 0x2000000) {
				alarmInfo += "温度2异常   ";
			}
			if (alarmCode % 0x2000000 >= 0x1000000) {
				alarmInfo += "温控2连接错误   ";
			}
			if (alarmCode % 0x800000 >= 0x400000) {
				alarmInfo += "电子锁状态变化   ";
			}
			if (alarmCode % 0x400000 >= 0x200000) {
				alarmInfo += "停留报警   ";
			}

			if (alarmCode % 0x20000 >= 0x10000) {
				alarmInfo += "超速报警   ";
			}
			if (alarmCode % 0x10000 >= 0x8000) {
				alarmInfo += "断电报警   ";
			}
			if (alarmCode % 0x8000 >= 0x4000) {
				alarmInfo += "紧急报警   ";
			}

			if (alarmCode % 0x2000 >= 0x1000) {
				alarmInfo += "温控1连接错误   ";
			}

			if (alarmCode % 0x800 >= 0x400) {
				alarmInfo += "电子锁通讯错误   ";
			}
			if (alarmCode % 0x400 >= 0x200) {
				alarmInfo += "GPS无法定位    ";
			}
			if (alarmCode % 0x200 >= 0x100) {
				alarmInfo += "GPS通讯错误    ";
			}
			if (alarmCode % 0x100 >= 0x80) {
				alarmInfo += "电子锁主机通信异常   ";
			}

			if (alarmCode % 0x80 >= 0x40) {
				alarmInfo += "温度1异常   ";
			}
			// B5 保留

			if (alarmCode % 0x20 >= 0x10) {
				alarmInfo += "油量较少   ";
			}
			if (alarmCode % 0x10 >= 0x8) {
				alarmInfo += "油量异常   ";
			}
			if (alarmCode % 0x8 >= 0x4) {
				alarmInfo += "油量可疑   ";
			}

			if (alarmCode % 0x2 >= 0x1) {
				alarmInfo += "油箱连接错误   ";
			}

		}

		return alarmInfo;
	}
}
