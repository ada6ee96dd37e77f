/* Stand-in web service calls: gateways (see WebStub). */
package com.telleto.stubs;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GateCalls {

	/** Every gateway of the data file as a WlGate; tempNum counts its devices. */
	public static JSONObject GetLsGate(Map<String, String> form) {
		List<JSONObject> gates = new ArrayList<>();
		for (JSONObject row : WebStub.rows("gates")) {
			JSONObject gate = (JSONObject) row.clone();
			gate.put("tempNum", gate.getJSONArray("devs").size());
			gate.keySet().removeAll(List.of("devs", "nets", "ap", "upCycle", "devCycle"));
			gates.add(gate);
		}
		return WebStub.ok(gates);
	}
}
