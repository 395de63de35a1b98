// Stand-in for React Native (stubs/, see README): the real react-android needs its native bridge
// and cannot run on a JVM. Only the members this program calls, with the behaviour they rely on.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps its entries in the order they were put; nested maps and arrays are WritableNative ones.
 */
public class WritableNativeMap implements WritableMap {
  private final Map<String, Object> m_values = new LinkedHashMap<>();

  @Override
  public boolean hasKey(String name) {
    return m_values.containsKey(name);
  }

  @Override
  public boolean isNull(String name) {
    return m_values.get(name) == null;
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) m_values.get(name);
  }

  @Override
  public double getDouble(String name) {
    return ((Number) m_values.get(name)).doubleValue();
  }

  @Override
  public int getInt(String name) {
    return ((Number) m_values.get(name)).intValue();
  }

  @Override
  public String getString(String name) {
    return (String) m_values.get(name);
  }

  @Override
  public ReadableArray getArray(String name) {
    return (ReadableArray) m_values.get(name);
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) m_values.get(name);
  }

  @Override
  public ReadableType getType(String name) {
    return Arguments.typeOf(m_values.get(name));
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = m_values.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    // Keeps insertion order, which React Native's plain HashMap does not promise.
    HashMap<String, Object> map = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : m_values.entrySet()) {
      map.put(entry.getKey(), Arguments.toJava(entry.getValue()));
    }
    return map;
  }

  @Override
  public void putBoolean(String key, boolean value) {
    m_values.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    m_values.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    m_values.put(key, (double) value);
  }

  @Override
  public void putString(String key, String value) {
    m_values.put(key, value);
  }

  void putValue(String key, Object value) {
    m_values.put(key, value);
  }
}
