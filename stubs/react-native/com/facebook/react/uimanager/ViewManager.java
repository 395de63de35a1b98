// Stand-in for React Native (stubs/, see README): the real react-android needs its native bridge
// and cannot run on a JVM. Only the members this program calls, with the behaviour they rely on.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Makes the views of one JavaScript component and applies its props through the @ReactProp
 * setters.
 */
public abstract class ViewManager<T extends View> {

  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }

  /**
   * Props without a setter are skipped; a value is passed as the setter's type (string, number
   * or boolean).
   */
  public void updateProperties(T view, ReadableMap props) throws Throwable {
    for (Method method : getClass().getMethods()) {
      ReactProp prop = method.getAnnotation(ReactProp.class);
      if (prop == null || !props.hasKey(prop.name())) {
        continue;
      }
      Class<?> type = method.getParameterTypes()[1];
      Object value;
      if (type == boolean.class) {
        value = props.getBoolean(prop.name());
      } else if (type == int.class) {
        value = props.getInt(prop.name());
      } else if (type == float.class) {
        value = (float) props.getDouble(prop.name());
      } else {
        // Any other setter type gets a string here; React Native also passes doubles, arrays and
        // maps.
        value = props.getString(prop.name());
      }
      try {
        method.invoke(this, view, value);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
  }
}
