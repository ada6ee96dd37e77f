/*
 * Decodes door and flag bits of an integer status code into readable states.
 */
package com.telleto.util;

public class StatusBitUtil {

	public static String describeDoorStatus(int status){
		String returnValue = "";
		// The upper nibble picks the door layout. 0 means no doors, and 0x70 means only a rear
		// door, read from bit 1. Any other value means a middle door from bit 0 and a rear door
		// from bit 1, so 0x31 gives 中门开/后门关.
		int doorType = status & 0xf0;
		if (doorType == 0) {
			returnValue = "不存在";
		}else if(doorType==0x70){
			if (isBit1Set(status)){
				returnValue = "后门开";
			}else{
				returnValue = "后门关";
			}
		}else {
			if ((status & 0x01) == 0x01){
				returnValue = "中门开/";
			}else{
				returnValue = "中门关/";
			}
			if (isBit1Set(status)){
				returnValue += "后门开";
			}else{
				returnValue += "后门关";
			}
		}
		return returnValue;
	}
	
	public static boolean isBit6Set(int status){
		return (status&0x40)==0x40;
	}
	
	public static boolean isBit5Set(int status){
		return (status&0x20)==0x20;
	}
	
	public static boolean isBit3Set(int status){
		return (status&0x08)==0x08;
	}

	public static boolean isBit2Set(int status){
		return (status&0x04)==0x04;
	}

	public static boolean isBit1Set(int status){
		return (status&0x02)==0x02;
	}

}
