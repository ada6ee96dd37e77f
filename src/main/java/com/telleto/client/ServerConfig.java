/*
 * Mutable static connection settings; GetMsgService reads isServer to pick serverHost or
 * deviceHost before each connect.
 */
package com.telleto.client;

public class ServerConfig {

	public static boolean isServer = true; // true连接远程服务器，false连接局域网地址

	// 服务器地址设置，默认为原地址
	public static String serverHost = "203.0.113.10";
	public static String locationHost = "203.0.113.1";
	public static String deviceHost = "192.168.4.1";
	public static String ossEndpoint = "https://oss-cn-hangzhou.aliyuncs.com";
}
