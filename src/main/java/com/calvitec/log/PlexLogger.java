/*
 * Maps each log level to the numeric level passed to Treble.sendLog: error 0, warning 1, info 2,
 * debug 3.
 */
package com.calvitec.log;

import com.obvotia.plex.treble.Treble;

public class PlexLogger extends Logger {
  @Override
  public void logD(String message) {
      Treble.sendLog(3, message);
  }

  @Override
  public void logI(String message) {
      Treble.sendLog(2, message);
  }

  @Override
  public void logW(String message) {
      Treble.sendLog(1, message);
  }

  @Override
  public void logE(String message) {
      Treble.sendLog(0, message);
  }
}
