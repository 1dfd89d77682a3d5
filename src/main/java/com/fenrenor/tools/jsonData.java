/*
 * Each method wraps its argument in org.json's JSONObject or JSONArray and returns the compact
 * text; for example, a map {a=1} gives {"a":1}.
 */
package com.fenrenor.tools;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns maps and lists (maps nested inside them too) into JSON text.
 */
public class jsonData {

	public static String map2json(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}

	public static String list2json(List<Object> list) {
		return new JSONArray(list).toString();
	}
}
