/*
 * Reads optional values from a React Native ReadableMap and returns a default when the key is
 * absent.
 */
package com.calvitec.player;

import com.facebook.react.bridge.ReadableMap;

public class ReadableMapUtils {

    public static int SafeInt(ReadableMap map, String key) {
        // A missing key returns -1, which cannot be told apart from a stored -1.
        return map.hasKey(key) ? map.getInt(key) : -1;
    }

    public static String SafeString(ReadableMap map, String key) {
        return map.hasKey(key) ? map.getString(key) : null;
    }

    public static Boolean SafeBoolean(ReadableMap map, String key) {
        // Returns a boxed Boolean, so a missing key gives null; unboxing that null throws
        // NullPointerException.
        return map.hasKey(key) ? map.getBoolean(key) : null;
    }

}
