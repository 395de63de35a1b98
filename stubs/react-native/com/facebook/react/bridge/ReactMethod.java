// Stand-in for React Native (stubs/, see README): the real react-android needs its native bridge
// and cannot run on a JVM. Only the members this program calls, with the behaviour they rely on.
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a native module method that JavaScript may call by name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
