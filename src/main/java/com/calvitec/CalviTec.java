/*
 * Holds one static string: this package's name with a trailing dot.
 */
package com.calvitec;

public class CalviTec {
  public static String PACKAGE_PREFIX = "com.calvitec.";
}
