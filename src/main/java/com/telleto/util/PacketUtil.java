/*
 * Frames commands for the socket connection and sends them. buildPacket lays out, in order, the
 * header, a length byte, the command, an 8-byte terminal ID, the content, a 2-byte serial number,
 * a CRC-based check and the tail. sendPacket writes the bytes only when the application's
 * SocketClient exists and reports a live connection, and returns false otherwise.
 */
package com.telleto.util;

import android.content.Context;
import android.util.Log;

import com.telleto.client.MyApplication;
import com.telleto.client.SocketClient;

import java.util.Arrays;

public class PacketUtil {
	/**
	 * 构造数据包
	 */
	public static byte[] buildPacket(byte cmd,byte[] terminalID, int[] content,byte[] cmdSN) {
		StringBuffer sBuffer=new StringBuffer();
		int contentLength = content.length;//获取消息长度
		byte[] cmdData = new byte[10+content.length + terminalID.length];//最终发送的数据
		cmdData[0] = 0x32;
		cmdData[1] = 0x32;
		// Counts from the command byte through the two check bytes, 1 + 8 + n + 2 + 2, so 2
		// content values give 15.
		cmdData[2] = (byte) (13+contentLength);
		cmdData[3] = cmd;
		//填充接收方终端ID  数据域
		for (int i = 0; i < 8; i++) {
			cmdData[4+i] = terminalID[i];
		}
		//填充消息体内容
		for (int i = 0; i < contentLength; i++) {
			// Each content int keeps only its low 8 bits.
			cmdData[4 + 8 + i] =(byte) content[i];
		}
		//填充消息流水号
		cmdData[4 + 8 + contentLength + 0] = cmdSN[0];
		cmdData[4 + 8 + contentLength + 1] = cmdSN[1];
		//填充校验码
		int [] toValid = new int[4 + 8 + contentLength];
		for (int i = 0; i < toValid.length; i++) {
			// The check covers the length byte through the serial number; the signed bytes are
			// masked to 0..255 inside crc16.
			toValid[i] = cmdData[i + 2];
		}
		// Only the low byte of the CRC is used, and it is written to both check positions.
		byte checkByte = (byte) (crc16(toValid) & 0xff);//计算校验码
		cmdData[4 + 8 +contentLength +2 + 0] = checkByte;
		cmdData[4 + 8 +contentLength +2 + 1] = checkByte;

		//填充尾标识
		cmdData[4 + 8 +contentLength + 2 + 2] = 0x5A;
		cmdData[4 + 8 +contentLength + 2 + 3] = 0x5A;
		
		for (int i = 0; i < cmdData.length; i++) {
			sBuffer.append(Integer.toHexString(cmdData[i])+",");
		}
		Log.e("发送的16进制数据为", sBuffer.toString());
		Log.e("发送的数据为", Arrays.toString(cmdData));
		return cmdData;
	}
	
	public static boolean sendPacket(byte[] cmdData,Context context){
		SocketClient client = MyApplication.getInstance().getSocketClient();
		if (client != null&& client.checkConnection()) {
			client.getWriter().send(cmdData);
			return true;
		}
		return false;
	}

	/**
     * 计算CRC16校验码
     */
	private static int crc16(int[] data)
    {
        long crc=0xFFFF;

        for(int i=0;i<data.length;i++)
        {
        	// Reflected CRC-16 with start value 0xFFFF and polynomial 0xA001, processing each byte
        	// low bit first.
        	crc=crc^(data[i]&0xff);
        	for(int j=0;j<8;j++)
        	{
        		int check=(int) (crc&1);
        		crc=crc>>1;
        		if(check==1)
        			crc=crc^0xa001;
        	}
        }
        return (int)crc;
    }
	
	  public static int[] hexToBytes( char[] hex)
      {
          // Two hex characters make one value, high digit first: "1A" gives 1*16 + 10 = 26. An odd
          // trailing character is ignored.
          int length = hex.length / 2;
          int[] raw = new int[length];
          for (int i = 0; i < length; i++)
          {
              int high = hexCharToInt(hex[i * 2]);
              int low = hexCharToInt(hex[i * 2 + 1]);
              raw[i] = high*16 + low;
          }
          return raw;
      }
	 
	  public static int hexCharToInt(char c)
      {
          if (c >= '0' && c <= '9') return (c - '0');
          if (c >= 'A' && c <= 'Z') return (c - 'A' + 10);
          if (c >= 'a' && c <= 'z') return (c - 'a' + 10);

          return -1;
      }
}
