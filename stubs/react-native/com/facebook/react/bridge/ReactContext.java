// Stand-in for React Native (stubs/, see README): the real react-android needs its native bridge
// and cannot run on a JVM. Only the members this program calls, with the behaviour they rely on.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> m_nativeModules = new ConcurrentHashMap<>();
  private JavaScriptReceiver m_javaScriptReceiver;
  private volatile Activity m_currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void setJavaScriptReceiver(JavaScriptReceiver receiver) {
    m_javaScriptReceiver = receiver;
  }

  public void addNativeModule(NativeModule module) {
    m_nativeModules.put(module.getName(), module);
  }

  public NativeModule getNativeModule(String name) {
    return m_nativeModules.get(name);
  }

  /**
   * Each call on the returned module goes to the JavaScript side, with the module's and the
   * method's names; nothing comes back.
   */
  public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
    return moduleInterface.cast(Proxy.newProxyInstance(
        moduleInterface.getClassLoader(),
        new Class<?>[] {moduleInterface},
        (proxy, method, args) -> {
          // With no receiver, calls are dropped; React Native throws when no instance is running.
          if (m_javaScriptReceiver != null) {
            m_javaScriptReceiver.call(moduleInterface.getSimpleName(), method.getName(), args);
          }
          return null;
        }));
  }

  public Activity getCurrentActivity() {
    return m_currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    m_currentActivity = activity;
  }
}
