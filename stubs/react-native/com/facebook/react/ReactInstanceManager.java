// Stand-in for React Native (stubs/, see README): the real react-android needs its native bridge
// and cannot run on a JVM. Only the members this program calls, with the behaviour they rely on.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.JavaScriptReceiver;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the React instance: a context that holds every package's native modules and sends
 * JavaScript module calls to the JavaScript side. There is no JavaScript engine here: the JavaScript
 * side is whatever receiver the host sets before the instance starts.
 */
public class ReactInstanceManager {
  private final Context m_context;
  private final List<ReactPackage> m_packages;
  private JavaScriptReceiver m_javaScriptReceiver;
  private volatile ReactContext m_currentReactContext;

  ReactInstanceManager(Context context, List<ReactPackage> packages) {
    m_context = context;
    m_packages = packages;
  }

  public void setJavaScriptReceiver(JavaScriptReceiver receiver) {
    m_javaScriptReceiver = receiver;
  }

  /**
   * Makes the context at once, on the calling thread; a second call keeps the first context.
   */
  public synchronized void createReactContextInBackground() {
    // A second call returns here, while React Native fails an assertion and builds the context on
    // a background thread.
    if (m_currentReactContext != null) {
      return;
    }
    ReactApplicationContext reactContext = new ReactApplicationContext(m_context);
    reactContext.setJavaScriptReceiver(m_javaScriptReceiver);
    for (ReactPackage reactPackage : m_packages) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        reactContext.addNativeModule(module);
      }
    }
    m_currentReactContext = reactContext;
  }

  public ReactContext getCurrentReactContext() {
    return m_currentReactContext;
  }

  public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext reactContext) {
    List<ViewManager> viewManagers = new ArrayList<>();
    for (ReactPackage reactPackage : m_packages) {
      viewManagers.addAll(reactPackage.createViewManagers(reactContext));
    }
    return viewManagers;
  }

  public void onHostResume(Activity activity) {
    m_currentReactContext.setCurrentActivity(activity);
  }

  public void onHostPause() {
    m_currentReactContext.setCurrentActivity(null);
  }
}
