// Stand-in for React Native (stubs/, see README): the real react-android needs its native bridge
// and cannot run on a JVM. Only the members this program calls, with the behaviour they rely on.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);
}
