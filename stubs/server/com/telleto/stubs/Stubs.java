/*
 * Brings the stand-ins up once per JVM and points the app's address settings (client/ServerConfig) at them.
 * The stand-ins bind the address of -Dstubs.host (127.0.0.1 by default); stubs/hosts maps the code's host names there.
 */
package com.telleto.stubs;

import com.telleto.client.ServerConfig;

public class Stubs {

	public static void up() throws Exception {
		WebStub.start();
		SocketStub.start();
		ServerConfig.serverHost = WebStub.HOST;
		ServerConfig.locationHost = WebStub.HOST;
		ServerConfig.deviceHost = WebStub.HOST;
		OssStub.start();
		ServerConfig.ossEndpoint = "http://" + WebStub.HOST + ":" + OssStub.PORT;
	}
}
