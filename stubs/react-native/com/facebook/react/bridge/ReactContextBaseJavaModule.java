// Stand-in for React Native (stubs/, see README): the real react-android needs its native bridge
// and cannot run on a JVM. Only the members this program calls, with the behaviour they rely on.
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext m_reactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    m_reactApplicationContext = reactContext;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return m_reactApplicationContext;
  }

  protected final Activity getCurrentActivity() {
    return m_reactApplicationContext.getCurrentActivity();
  }
}
