/*
 * Converts objects to JSON, and JSON arrays to lists of maps, through one shared Gson instance.
 */
package com.norsavel.hxyche.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class JsonUtil {
	private static final Gson gson = new Gson();

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * 把JSON数组解析成Map的列表
	 */
	public static List<Map> parseJsonToList(String json) {
		// The anonymous TypeToken subclass keeps the List<Map> type that erasure would otherwise
		// drop.
		return gson.fromJson(json, new TypeToken<List<Map>>() {
		}.getType());
	}
}
