// Stand-in for React Native (stubs/, see README): the real react-android needs its native bridge
// and cannot run on a JVM. Only the members this program calls, with the behaviour they rely on.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {

  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  /**
   * Copies plain Java values (maps, lists, numbers, strings, booleans, null) as JavaScript sends
   * them: every number becomes a double.
   */
  public static WritableNativeMap makeNativeMap(Map<String, Object> map) {
    WritableNativeMap nativeMap = new WritableNativeMap();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      nativeMap.putValue(entry.getKey(), fromJava(entry.getValue()));
    }
    return nativeMap;
  }

  public static WritableNativeArray makeNativeArray(List<?> list) {
    WritableNativeArray nativeArray = new WritableNativeArray();
    for (Object value : list) {
      nativeArray.pushValue(fromJava(value));
    }
    return nativeArray;
  }

  @SuppressWarnings("unchecked")
  private static Object fromJava(Object value) {
    if (value instanceof Map) {
      return makeNativeMap((Map<String, Object>) value);
    }
    if (value instanceof List) {
      return makeNativeArray((List<?>) value);
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    return value;
  }

  static Object toJava(Object value) {
    if (value instanceof ReadableMap) {
      return ((ReadableMap) value).toHashMap();
    }
    if (value instanceof ReadableArray) {
      return ((ReadableArray) value).toArrayList();
    }
    return value;
  }

  static ReadableType typeOf(Object value) {
    if (value == null) {
      return ReadableType.Null;
    }
    if (value instanceof Boolean) {
      return ReadableType.Boolean;
    }
    if (value instanceof Number) {
      return ReadableType.Number;
    }
    if (value instanceof ReadableMap) {
      return ReadableType.Map;
    }
    if (value instanceof ReadableArray) {
      return ReadableType.Array;
    }
    return ReadableType.String;
  }
}
