// Stand-in for React Native (stubs/, see README): the real react-android needs its native bridge
// and cannot run on a JVM. Only the members this program calls, with the behaviour they rely on.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
  private final List<Object> m_values = new ArrayList<>();

  @Override
  public int size() {
    return m_values.size();
  }

  @Override
  public boolean isNull(int index) {
    return m_values.get(index) == null;
  }

  @Override
  public boolean getBoolean(int index) {
    return (Boolean) m_values.get(index);
  }

  @Override
  public double getDouble(int index) {
    return ((Number) m_values.get(index)).doubleValue();
  }

  @Override
  public int getInt(int index) {
    return ((Number) m_values.get(index)).intValue();
  }

  @Override
  public String getString(int index) {
    return (String) m_values.get(index);
  }

  @Override
  public ReadableArray getArray(int index) {
    return (ReadableArray) m_values.get(index);
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) m_values.get(index);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : m_values) {
      list.add(Arguments.toJava(value));
    }
    return list;
  }

  @Override
  public void pushString(String value) {
    m_values.add(value);
  }

  void pushValue(Object value) {
    m_values.add(value);
  }
}
