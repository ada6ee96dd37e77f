/*
 * Stand-in for the socket peers of client/GetMsgService: the remote server (port 12997) and a gateway's own Wi-Fi access
 * point (port 5000; the gateway of stubs/data/fleet.json with an "ap"). It reads frames as util/PacketUtil builds them
 * (32 32, length 13+n, command, 8-byte terminal id, n content bytes, serial 2, check byte twice, 5A 5A), keeps each
 * gateway's and device's settings (from the data's "gates") and answers every frame in the layout its screen reads:
 * 32 32, length 5+m, command, m body bytes, the serial, check byte twice, 5A 5A. A refused frame gets the body {2}.
 */
package com.telleto.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SocketStub {

	/** Each gateway's settings and devices, by its id (the hex text the app sends). */
	static final Map<String, JSONObject> gates = new LinkedHashMap<>();
	static boolean started;

	public static synchronized void start() throws IOException {
		if (started)
			return;
		JSONObject ap = null;
		for (JSONObject row : WebStub.rows("gates")) {
			JSONObject gate = JSON.parseObject(row.toJSONString());
			gates.put(gate.getString("imei").toUpperCase(), gate);
			if (gate.containsKey("ap"))
				ap = gate;
		}
		serve(12997, null);
		serve(5000, ap);
		started = true;
	}

	static void serve(int port, JSONObject ap) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(WebStub.HOST));
		daemon(() -> {
			while (true) {
				Socket socket = server.accept();
				daemon(() -> link(socket, ap));
			}
		});
	}

	interface Job {
		void run() throws IOException;
	}

	static void daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (IOException e) {
				// the link (or server) closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Reads the frames of one link and answers each. */
	static void link(Socket socket, JSONObject ap) throws IOException {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			int b, prev = -1;
			while ((b = in.read()) >= 0) {
				if (prev != 0x32 || b != 0x32) {
					prev = b;
					continue;
				}
				prev = -1;
				byte[] frame = new byte[in.readUnsignedByte() + 5];
				frame[0] = frame[1] = 0x32;
				frame[2] = (byte) (frame.length - 5);
				in.readFully(frame, 3, frame.length - 3);
				out.write(answer(frame, ap));
				out.flush();
			}
		}
	}

	static synchronized byte[] answer(byte[] f, JSONObject ap) {
		int n = f.length - 18;
		byte cmd = f[3];
		byte[] sn = {f[12 + n], f[13 + n]};
		JSONObject gate = gates.get(hex(f, 12, Math.min(n, 8)));
		JSONObject dev = device(gate, f, n);
		if (f[14 + n] != check(f, 14 + n) || f[15 + n] != f[14 + n])
			return reply(cmd, sn, 2);
		switch (cmd) {
		case 0x01: // register: the phone must be a known terminal
			for (Object t : WebStub.data.getJSONArray("terminals"))
				if (hex(f, 4, 8).equals((t + "0").substring(0, 16)))
					return reply(cmd, sn, 1);
			return reply(cmd, sn, 2);
		case (byte) 0x82: // gateway read: IP 4, port, gateway cycle, device cycle (low byte first), RF channel
			if (gate == null || n != 8)
				break;
			String[] ip = gate.getString("serverIP").split("\\.");
			int port = gate.getIntValue("port"), up = gate.getIntValue("upCycle"), down = gate.getIntValue("devCycle");
			return reply(cmd, sn, Integer.parseInt(ip[0]), Integer.parseInt(ip[1]), Integer.parseInt(ip[2]), Integer.parseInt(ip[3]),
					port, port >> 8, up, up >> 8, down, down >> 8, gate.getIntValue("channel"));
		case (byte) 0x81: // gateway set: id 8, IP 4, port, gateway cycle, device cycle (FFFF: unchanged), channel
			if (gate == null || n != 19)
				break;
			gate.put("serverIP", (f[20] & 255) + "." + (f[21] & 255) + "." + (f[22] & 255) + "." + (f[23] & 255));
			gate.put("port", String.valueOf(word(f, 24)));
			gate.put("upCycle", word(f, 26));
			if (word(f, 28) != 0xFFFF)
				gate.put("devCycle", word(f, 28));
			gate.put("channel", f[30] & 255);
			return reply(cmd, sn, 1);
		case (byte) 0x84: // device read: device id 4, channel, door temperature, rate, upload cycle, deviation
			if (dev == null || n != 12)
				break;
			return reply(cmd, sn, f[20], f[21], f[22], f[23], dev.getIntValue("channel"), dev.getIntValue("doorTemp"),
					dev.getIntValue("rate"), dev.getIntValue("cycle"), dev.getIntValue("deviation"));
		case (byte) 0x83: // device set: gateway id 8, device id 4, then the five values of a read
			if (dev == null || n != 17)
				break;
			String[] keys = {"channel", "doorTemp", "rate", "cycle", "deviation"};
			for (int i = 0; i < 5; i++)
				dev.put(keys[i], (int) f[24 + i]);
			return reply(cmd, sn, 1);
		case 0x0C: // Wi-Fi set, at the access point: name, password, IP 4, port; joined if the gateway sees that network
			int i = 12, nameLen = f[i] & 255, pwdLen = f[i + 1 + nameLen] & 255;
			String name = new String(f, i + 1, nameLen, StandardCharsets.ISO_8859_1);
			String pwd = new String(f, i + 2 + nameLen, pwdLen, StandardCharsets.ISO_8859_1);
			i += 2 + nameLen + pwdLen;
			int status = 2;
			JSONArray nets = ap == null ? new JSONArray() : ap.getJSONArray("nets");
			for (int k = 0; k < nets.size(); k++)
				if (nets.getJSONObject(k).getString("ssid").equals(name) && nets.getJSONObject(k).getString("password").equals(pwd)) {
					ap.put("wifi", name);
					ap.put("serverIP", (f[i] & 255) + "." + (f[i + 1] & 255) + "." + (f[i + 2] & 255) + "." + (f[i + 3] & 255));
					ap.put("port", String.valueOf(word(f, i + 4)));
					status = 1;
				}
			// the reply carries the terminal id before the status, which the screen reads at [12]
			return reply(cmd, sn, f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], status);
		}
		return reply(cmd, sn, 2);
	}

	/** The device of a 0x83/0x84 frame (content: gateway id 8, device id 4), or null. */
	static JSONObject device(JSONObject gate, byte[] f, int n) {
		if (gate == null || n < 12)
			return null;
		JSONArray devs = gate.getJSONArray("devs");
		for (int i = 0; i < devs.size(); i++)
			if (devs.getJSONObject(i).getString("id").equalsIgnoreCase(hex(f, 20, 4)))
				return devs.getJSONObject(i);
		return null;
	}

	static byte[] reply(byte cmd, byte[] sn, int... body) {
		int m = body.length;
		byte[] r = new byte[m + 10];
		r[0] = r[1] = 0x32;
		r[2] = (byte) (m + 5);
		r[3] = cmd;
		for (int i = 0; i < m; i++)
			r[4 + i] = (byte) body[i];
		r[4 + m] = sn[0];
		r[5 + m] = sn[1];
		r[6 + m] = r[7 + m] = check(r, 6 + m);
		r[8 + m] = r[9 + m] = 0x5A;
		return r;
	}

	/** PacketUtil's check byte: the low byte of the CRC-16 (Modbus) over bytes 2..end-1. */
	static byte check(byte[] f, int end) {
		long crc = 0xFFFF;
		for (int i = 2; i < end; i++) {
			crc ^= f[i] & 255;
			for (int j = 0; j < 8; j++)
				crc = (crc & 1) == 1 ? (crc >> 1) ^ 0xA001 : crc >> 1;
		}
		return (byte) crc;
	}

	static int word(byte[] f, int at) {
		return (f[at] & 255) | (f[at + 1] & 255) << 8;
	}

	static String hex(byte[] f, int from, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < from + count; i++)
			sb.append(String.format("%02X", f[i] & 255));
		return sb.toString();
	}
}
