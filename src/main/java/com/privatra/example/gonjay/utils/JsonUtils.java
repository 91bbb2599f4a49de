/*
 * Wraps JSONObject's opt methods with fixed defaults, so lookups never throw JSONException.
 */
package com.privatra.example.gonjay.utils;

import org.json.JSONObject;

/**
 * 读取 JSON 字段，缺少时返回 0 或 ""。
 */
public class JsonUtils {

	public static int getInt(JSONObject json, String key) {
		return json.optInt(key, 0);
	}

	public static String getString(JSONObject json, String key) {
		return json.optString(key, "");
	}
}
