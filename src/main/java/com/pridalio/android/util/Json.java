/*
 * Holds either a JSONObject or a JSONArray, fixed by the constructor. toJson converts recursively:
 * maps become JSONObjects with String.valueOf keys, and collections become JSONArrays. Any other
 * value goes to JSONObject.wrap, with JSONObject.NULL used wherever wrap gives null.
 */
package com.pridalio.android.util;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * JSON text of a JSONObject, a map or a collection; nested maps and collections are converted too.
 */
public class Json {

  private final Object value;

  public Json(@NonNull JSONObject object) {
    this.value = object;
  }

  public Json(@NonNull Map<String, ?> map) throws JSONException {
    this.value = toJson(map);
  }

  public Json(@NonNull Collection<?> collection) throws JSONException {
    this.value = toJson(collection);
  }

  /**
   * @return the JSON object; null when this holds an array.
   */
  public JSONObject toJsonObject() {
    return (value instanceof JSONObject) ? (JSONObject) value : null;
  }

  public String toJsonPrettyString() {
    try {
      // Only a JSONObject or a JSONArray is ever stored, so anything that is not an object is cast
      // to an array. Output is indented by two spaces.
      return (value instanceof JSONObject)
          ? ((JSONObject) value).toString(2) : ((JSONArray) value).toString(2);
    } catch (JSONException e) {
      // If pretty printing throws, the compact text is returned instead.
      return toString();
    }
  }

  @NonNull
  @Override
  public String toString() {
    return value.toString();
  }

  private static Object toJson(Object value) throws JSONException {
    if (value instanceof Map) {
      JSONObject object = new JSONObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        // Keys go through String.valueOf, so a null key becomes "null". Distinct keys such as 1
        // and "1" collide, and the entry iterated last wins.
        object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
      }
      return object;
    }
    if (value instanceof Collection) {
      JSONArray array = new JSONArray();
      for (Object item : (Collection<?>) value) {
        array.put(toJson(item));
      }
      return array;
    }
    Object wrapped = JSONObject.wrap(value);
    // wrap returns null for values it can't convert. Storing JSONObject.NULL instead keeps the key
    // present, where putting null would remove it.
    return (wrapped != null) ? wrapped : JSONObject.NULL;
  }
}
