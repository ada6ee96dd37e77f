/*
 * Stand-in for the app's web service (POST /vHelpSvr.asmx/<Method> and /eSeal.asmx/postMsg on port 81) and its
 * reverse-geocoding page (/ajaxhandle/GetLocation.ashx on port 8091). It answers from stubs/data/fleet.json by the
 * call's form parameters; each web method is a static method of that name, taking the form, in one of CALLS.
 */
package com.telleto.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebStub {

	static final Class<?>[] CALLS = {AccountCalls.class, VehicleCalls.class, AlarmCalls.class, TempCalls.class,
			GpsCalls.class, UpdateCalls.class, AdminCalls.class, GateCalls.class};

	public static final String HOST = System.getProperty("stubs.host", "127.0.0.1");
	public static JSONObject data;
	static long t0;
	static boolean started;

	public static synchronized void start() throws IOException {
		if (started)
			return;
		data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/data/fleet.json").toPath()), StandardCharsets.UTF_8));
		t0 = System.currentTimeMillis();
		for (int port : new int[] {81, 8091}) {
			HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
			server.createContext("/", WebStub::handle);
			server.start();
		}
		started = true;
	}

	static void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1).replace(".ashx", "");
		int status = 200;
		String answer;
		try {
			Object result = find(name).invoke(null, form);
			answer = result instanceof String ? (String) result : JSON.toJSONString(result);
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e.getCause() != null ? e.getCause() : e);
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static Method find(String name) throws NoSuchMethodException {
		for (Class<?> c : CALLS)
			for (Method m : c.getMethods())
				if (m.getName().equals(name))
					return m;
		throw new NoSuchMethodException(name);
	}

	// ---- helpers for the call classes ----

	public static JSONObject answer(int code, String msg, Object obj) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("msg", msg);
		o.put("obj", obj);
		return o;
	}

	public static JSONObject ok(Object obj) {
		return answer(1, "成功", obj);
	}

	/** The rows of a top-level array of the data file. */
	public static List<JSONObject> rows(String key) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray a = data.getJSONArray(key);
		if (a != null)
			for (int i = 0; i < a.size(); i++)
				list.add(a.getJSONObject(i));
		return list;
	}

	/** The query model the app sends as "sPra". */
	public static JSONObject pra(Map<String, String> form) {
		String s = form.get("sPra");
		return s == null ? new JSONObject() : JSON.parseObject(s);
	}

	/** A time of the data file: minutes before the start. */
	public static Date at(double ago) {
		return new Date(t0 - (long) (ago * 60000));
	}

	public static String format(Date d) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(d);
	}

	/** A time the app sends: yyyy-MM-dd HH:mm[:ss], or with '/', several spaces, unpadded fields, or a date alone. */
	public static Date parse(String s) {
		String[] f = s.trim().split("[-/ :]+");
		int[] v = new int[6];
		for (int i = 0; i < f.length && i < 6; i++)
			v[i] = Integer.parseInt(f[i]);
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(v[0], v[1] - 1, v[2], v[3], v[4], v[5]);
		return c.getTime();
	}

	/** Page indxPg (from 1) of cntPerPg rows. */
	public static <T> List<T> page(List<T> list, int indxPg, int cntPerPg) {
		int from = Math.max(0, (indxPg - 1) * cntPerPg);
		return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + cntPerPg)));
	}
}
