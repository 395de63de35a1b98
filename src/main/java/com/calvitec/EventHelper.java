/*
 * Sends events from native code to the JavaScript side through React Native's device event
 * emitter. Its one public entry point, the car-screen request, is only logged and never retried
 * when no React context exists.
 */
package com.calvitec;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.calvitec.log.Logger;

public class EventHelper {

  public static void RequestCarScreen(MainApplication application, WritableMap params) {
    boolean screenRequested = SendEvent(application, "onCarScreenRequested", params);
    Logger.i("[CarScreen] Attempted to request car screen: %s", screenRequested);
  }

  private static boolean SendEvent(MainApplication application, String eventName, WritableMap params) {
    ReactContext reactContext = application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    // The context is null until React Native has created one, so the event is dropped and false is
    // returned.
    if (reactContext == null) {
      return false;
    }

    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);

    return true;
  }
}
