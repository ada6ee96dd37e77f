package com.telleto.client;

/**
 * Read by GetMsgService each time it starts.
 */
public class ServerConfig {

	public static boolean isServer = true; // true连接远程服务器，false连接局域网地址
}
