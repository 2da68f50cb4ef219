/*
 * Converts JSON text and org.json trees into plain Java maps and lists, and turns maps back into
 * JSON. Gson binds JSON to classes and serves as the fallback serializer.
 */
package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;
import com.pridalio.android.util.Json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON text, org.json objects, maps and classes.
 */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static Map<String, Object> toMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // LinkedHashMap keeps the keys in the order the JSONObject iterator returns them.
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    /**
     * Recurses so that nested objects become maps and arrays become lists at any depth.
     * JSONObject.NULL becomes Java null; strings, numbers and booleans pass through unchanged.
     */
    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return (value == JSONObject.NULL) ? null : value;
    }

    public static JSONObject toJSONObject(Map<String, ?> map) throws JSONException {
        return new Json(map).toJsonObject();
    }

    /**
     * Never throws: if the org.json conversion fails, Gson serializes the same map instead.
     */
    public static String toJSONString(Map<String, ?> map) {
        try {
            return toJSONObject(map).toString();
        } catch (JSONException e) {
            return GSON.toJson(map);
        }
    }

    /**
     * Gson returns null for null or empty text and throws JsonSyntaxException on malformed JSON.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
