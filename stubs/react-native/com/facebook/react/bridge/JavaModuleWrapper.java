// Stand-in for React Native (stubs/, see README): the real react-android needs its native bridge
// and cannot run on a JVM. Only the members this program calls, with the behaviour they rely on.
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a native module's @ReactMethod by name, as the bridge does for JavaScript: each argument
 * is converted to the parameter's type, and a trailing Promise parameter gets the given promise.
 */
public class JavaModuleWrapper {
  private final NativeModule m_module;

  public JavaModuleWrapper(NativeModule module) {
    m_module = module;
  }

  public void invoke(String methodName, ReadableArray parameters, Promise promise) throws Throwable {
    Method method = findMethod(methodName);
    Class<?>[] types = method.getParameterTypes();
    int jsArgumentCount = types.length > 0 && types[types.length - 1] == Promise.class
        ? types.length - 1 : types.length;
    if (parameters.size() != jsArgumentCount) {
      throw new IllegalArgumentException(String.format("%s.%s got %d arguments, expected %d",
          m_module.getName(), methodName, parameters.size(), jsArgumentCount));
    }

    Object[] arguments = new Object[types.length];
    for (int i = 0; i < jsArgumentCount; i++) {
      arguments[i] = convert(types[i], parameters, i);
    }
    if (jsArgumentCount < types.length) {
      arguments[jsArgumentCount] = promise;
    }

    try {
      method.invoke(m_module, arguments);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  private Method findMethod(String methodName) {
    for (Method method : m_module.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
        return method;
      }
    }
    throw new IllegalArgumentException(
        String.format("%s has no method %s", m_module.getName(), methodName));
  }

  private static Object convert(Class<?> type, ReadableArray parameters, int i) {
    if (type == int.class) {
      return parameters.getInt(i);
    }
    if (type == double.class) {
      return parameters.getDouble(i);
    }
    if (type == float.class) {
      return (float) parameters.getDouble(i);
    }
    if (type == boolean.class) {
      return parameters.getBoolean(i);
    }
    if (type == ReadableMap.class) {
      return parameters.getMap(i);
    }
    if (type == ReadableArray.class) {
      return parameters.getArray(i);
    }
    // Any other type, such as Callback or a boxed number, is read as a string here; React Native
    // converts those too.
    return parameters.getString(i);
  }
}
