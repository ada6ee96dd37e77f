/* Stand-in web service calls: sign-in and reverse geocoding (see WebStub). */
package com.telleto.stubs;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class AccountCalls {

	public static Object GetLogin(Map<String, String> form) {
		for (JSONObject user : WebStub.rows("users"))
			if (user.getString("account").equals(form.get("account"))) {
				if (!user.getString("psd").equals(form.get("psd")))
					return WebStub.answer(2, "密码错误", null);
				return WebStub.ok(user);
			}
		return WebStub.answer(2, "用户不存在", null);
	}

	/** Plain text: the nearest place of the data file to X (longitude), Y (latitude). */
	public static Object GetLocation(Map<String, String> form) {
		double x = Double.parseDouble(form.get("X")), y = Double.parseDouble(form.get("Y"));
		JSONObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JSONObject place : WebStub.rows("places")) {
			double dx = place.getDoubleValue("lng") - x, dy = place.getDoubleValue("lat") - y;
			if (dx * dx + dy * dy < bestDistance) {
				bestDistance = dx * dx + dy * dy;
				best = place;
			}
		}
		return best == null ? "" : best.getString("name") + "附近";
	}
}
