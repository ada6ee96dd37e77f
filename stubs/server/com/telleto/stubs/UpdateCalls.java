/* Stand-in web service calls: app version and the STS token (see WebStub). */
package com.telleto.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateCalls {

	/** The security tokens handed out, which the OSS stand-in accepts. */
	static final Set<String> tokens = ConcurrentHashMap.newKeySet();

	/** The newest row of the data's "appVersions" (highest verLevel). */
	public static Object getLastAppVer(Map<String, String> form) {
		JSONObject last = null;
		for (JSONObject v : WebStub.rows("appVersions"))
			if (last == null || v.getIntValue("verLevel") > last.getIntValue("verLevel"))
				last = v;
		if (last == null)
			return WebStub.answer(0, "没有数据", null);
		JSONObject out = new JSONObject(true);
		out.putAll(last);
		out.remove("ago");
		out.put("uptTime", WebStub.format(WebStub.at(last.getDoubleValue("ago"))));
		return WebStub.ok(out);
	}

	/** sMsg {'type':26}: a temporary OSS access key of the stand-in's own making, valid for an hour. */
	public static Object postMsg(Map<String, String> form) {
		JSONObject msg = JSON.parseObject(form.get("sMsg"));
		if (msg == null || msg.getIntValue("type") != 26)
			return WebStub.answer(0, "不支持的消息类型", null);
		JSONObject token = new JSONObject(true);
		token.put("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""));
		token.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
		token.put("securityToken", UUID.randomUUID().toString());
		token.put("expiration", WebStub.format(new Date(System.currentTimeMillis() + 3600000)));
		token.put("uptTime", WebStub.format(new Date()));
		tokens.add(token.getString("securityToken"));
		return WebStub.ok(token);
	}
}
