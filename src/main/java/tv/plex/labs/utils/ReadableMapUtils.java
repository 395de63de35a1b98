/*
 * Static helpers that read values from React Native maps and return defaults instead of throwing,
 * plus a recursive conversion of a map to a plain Java map.
 */
package tv.plex.labs.utils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.util.HashMap;
import java.util.Map;

public class ReadableMapUtils {

    public static int SafeInt(ReadableMap p, String key) {
        // A missing key yields -1, which cannot be told apart from a stored -1.
        return p.hasKey(key) ? p.getInt(key) : -1;
    }

    public static String SafeString(ReadableMap p, String key) {
        return p.hasKey(key) ? p.getString(key) : null;
    }

    public static Boolean SafeBoolean(ReadableMap p, String key) {
        return p.hasKey(key) ? p.getBoolean(key) : null;
    }

    /**
     * Numbers become Double and nested maps are converted recursively. Keys of any other type,
     * such as arrays, are left out of the result.
     */
    public static Map<String, Object> ToMap(ReadableMap map) {
        Map<String, Object> results = new HashMap<>();
        ReadableMapKeySetIterator iterator = map.keySetIterator();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = map.getType(key);

            switch (type) {
                case Null:
                    results.put(key, null);
                    break;

                case Boolean:
                    results.put(key, map.getBoolean(key));
                    break;

                case Number:
                    results.put(key, map.getDouble(key));
                    break;

                case String:
                    results.put(key, map.getString(key));
                    break;

                case Map:
                    results.put(key, ToMap(map.getMap(key)));
                    break;
            }
        }

        return results;
    }

    /**
     * The double is truncated toward zero, so 2.9 gives 2 and -2.9 gives -2. A missing key, or a
     * read that throws such as on a non-number value, gives defaultValue.
     */
    public static int GetDoubleAsIntIfExists(ReadableMap map, String key, int defaultValue) {
        try {
            if(map.hasKey(key))
                return (int)map.getDouble(key);
        } catch(Exception ex) {}

        return defaultValue;
    }

    public static double GetDoubleIfExists(ReadableMap map, String key) {
        try {
            if(map.hasKey(key))
                return map.getDouble(key);
        } catch(Exception ex) {}

        return 0d;
    }

    public static String GetIfExists(ReadableMap map, String key) {
        return GetIfExists(map, key, "");
    }

    /**
     * Returns defaultValue when the key is missing, holds null, or getString throws. The
     * two-argument overload passes the empty string as the default.
     */
    public static String GetIfExists(ReadableMap map, String key, String defaultValue) {
        try {
            if(map.hasKey(key) && map.getString(key) != null)
                return map.getString(key);
        } catch(Exception ex) {}

        return defaultValue;
    }

    /**
     * Missing keys and values that fail to read as booleans both give false.
     */
    public static boolean GetBooleanIfExists(ReadableMap map, String key) {
        try {
            if(map.hasKey(key))
                return map.getBoolean(key);
        } catch(Exception ex) {}

        return false;
    }
}
