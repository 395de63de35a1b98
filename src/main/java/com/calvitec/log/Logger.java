/*
 * A static logging front end. It formats each message, scrubs tokens and passwords out of it, and
 * forwards it to the replaceable instance, which is PlexLogger unless reassigned.
 */
package com.calvitec.log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Logger {
  public static Logger instance = new PlexLogger();
  private static boolean LOG_TO_LOGCAT = true;

  /**
   * Keeps the token= or auth_token= prefix. A value of 8 or more characters keeps only its last
   * four, so token=abcdefgh1234 becomes token=...1234. A shorter value is dropped entirely:
   * token=abc becomes token=....
   */
  private static final Pattern TOKEN_PATTERN_SCRUBBER = Pattern.compile("((?:auth_)?token=)(?:\\w{4,}(\\w{4}))?(?:\\w{0,8})");
  /**
   * Removes everything up to the next & or whitespace, so user[password]=secret&x becomes
   * user[password]=<REMOVED>&x.
   */
  private static final Pattern PASSWORD_PATTERN_SCRUBBER = Pattern.compile("(user\\[password\\]=)[^&\\s]*");

  public abstract void logD(String message);
  public abstract void logI(String message);
  public abstract void logW(String message);
  public abstract void logE(String message);

  private static void d(String message) {
    message = ScrubMessage(message);
    instance.logD(message);
  }
  public static void d(String formatString, Object...args)
  {
    // Debug checks the flag before formatting; the other levels format and scrub first and check
    // the flag afterwards.
    if (LOG_TO_LOGCAT) {
      String message = String.format(formatString, args);
      d(message);
    }
  }

  public static void i(String message) {
    message = ScrubMessage(message);
    if (LOG_TO_LOGCAT) {
      instance.logI(message);
    }
  }
  public static void i(String formatString, Object...args)
  {
    String message = String.format(formatString, args);
    i(message);
  }

  public static void w(String message) {
    message = ScrubMessage(message);
    if (LOG_TO_LOGCAT) {
      instance.logW(message);
    }
  }

  public static void e(String message) {
    message = ScrubMessage(message);
    if (LOG_TO_LOGCAT) {
      instance.logE(message);
    }
  }


  public static void e(String formatString, Object...args)
  {
    String message = String.format(formatString, args);
    e(message);
  }


  /**
   * Tokens are scrubbed first, then passwords, on the already-rewritten text.
   */
  static String ScrubMessage(String message) {
    Matcher matcher = TOKEN_PATTERN_SCRUBBER.matcher(message);
    message = matcher.replaceAll("$1...$2");
    matcher = PASSWORD_PATTERN_SCRUBBER.matcher(message);
    return matcher.replaceAll("$1<REMOVED>");
  }

}
