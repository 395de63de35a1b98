// Stand-in for the native audio engine libTreble (stubs/, see README): a whole engine and renderer,
// not rebuilt here. A Robolectric shadow of Treble that skips System.loadLibrary and lets the
// program's code run: it keeps what it is given, moves a transport state over a queue, reports it,
// writes the log file, computes palettes from pixels and renders nothing.
package com.calvitec.host;

import com.obvotia.plex.treble.MediaItem;
import com.obvotia.plex.treble.MediaSource;
import com.obvotia.plex.treble.State;
import com.obvotia.plex.treble.Treble;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(Treble.class)
public class ShadowTreble {
  /** What each setter was last given, under the setter's name. */
  public static final Map<String, Object> settings = new HashMap<>();
  public static final List<MediaItem> queue = new ArrayList<>();
  public static File logFile;
  /** How much of the current item the engine holds, in percent; nothing is fetched here. */
  public static double buffered;
  private static int current = -1;
  private static String transport = "stopped";
  private static double time;
  private static Object callback;
  private static boolean stateChangesEnabled;

  @Resetter
  public static synchronized void reset() {
    settings.clear();
    queue.clear();
    logFile = null;
    buffered = 0;
    current = -1;
    transport = "stopped";
    time = 0;
    callback = null;
    stateChangesEnabled = false;
  }

  @Implementation
  protected static void __staticInitializer__() {
  }

  private static void keep(String setter, Object... values) {
    synchronized (ShadowTreble.class) {
      settings.put(setter, values.length == 1 ? values[0] : Arrays.asList(values));
    }
  }

  @Implementation
  protected static void setPlayerInfo(String clientIdentifier, String platform, String platformVersion, String product, String version, String device, String deviceName) {
    keep("setPlayerInfo", clientIdentifier, platform, platformVersion, product, version, device, deviceName);
  }

  @Implementation protected static void setCacheMaxSize(int mb) { keep("setCacheMaxSize", mb); }
  @Implementation protected static void setCachingLimitWiFi(int mb) { keep("setCachingLimitWiFi", mb); }
  @Implementation protected static void setCachingLimitCellular(int mb) { keep("setCachingLimitCellular", mb); }
  @Implementation protected static void onNetworkSwitch(int type) { keep("onNetworkSwitch", type); }
  @Implementation protected static void setHighQualityVisualizers(boolean enable) { keep("setHighQualityVisualizers", enable); }
  @Implementation protected static void setPreamp(float db) { keep("setPreamp", db); }
  @Implementation protected static void setEqualizerValues(int[] hz, float[] db) { keep("setEqualizerValues", hz, db); }
  @Implementation protected static void setLimiter(boolean set) { keep("setLimiter", set); }
  @Implementation protected static void setPreferredAudioImplementation(String pref) { keep("setPreferredAudioImplementation", pref); }
  @Implementation protected static void setPreferredSampleRate(int rate) { keep("setPreferredSampleRate", rate); }
  @Implementation protected static void setSilenceCompression(boolean set) { keep("setSilenceCompression", set); }
  @Implementation protected static void setDynamicBoost(boolean set) { keep("setDynamicBoost", set); }
  @Implementation protected static void setCertPath(String path) { keep("setCertPath", path); }
  @Implementation protected static void setDataDirectory(String path) { keep("setDataDirectory", path); }
  @Implementation protected static void setConversionBitrate(int kbps) { keep("setConversionBitrate", kbps); }
  @Implementation protected static void setTranscodeBitrateThresholdWiFi(int mbps) { keep("setTranscodeBitrateThresholdWiFi", mbps); }
  @Implementation protected static void setTranscodeBitrateThresholdCellular(int mbps) { keep("setTranscodeBitrateThresholdCellular", mbps); }
  @Implementation protected static void enableNetworkLogging() { keep("enableNetworkLogging", true); }
  @Implementation protected static void resetCache() { keep("resetCache", true); }
  @Implementation protected static void setPlayQueue(MediaSource source, String group) { keep("setPlayQueue", source, group); }

  @Implementation
  protected static synchronized void setStateChangeCallback(Object obj) {
    callback = obj;
  }

  @Implementation
  protected static synchronized void enableStateChanges() {
    stateChangesEnabled = true;
  }

  @Implementation
  protected static synchronized void disableStateChanges() {
    stateChangesEnabled = false;
  }

  @Implementation
  protected static synchronized State state() {
    State state = new State();
    MediaItem item = current >= 0 ? queue.get(current) : null;
    state.state = transport;
    state.identifier = item != null ? item.identifier : null;
    state.time = time;
    state.duration = item != null ? item.duration / 1000.0 : 0;
    state.buffered = buffered;
    state.volume = 1;
    state.rate = 1;
    state.dynamicBoost = Boolean.TRUE.equals(settings.get("setDynamicBoost"));
    state.silenceCompression = Boolean.TRUE.equals(settings.get("setSilenceCompression"));
    return state;
  }

  /** Sends the state to the registered callback, as the engine does while state changes are on. */
  private static void changed() {
    if (!stateChangesEnabled || callback == null) {
      return;
    }
    State s = state();
    try {
      callback.getClass()
          .getMethod("sendStateChangedEvent", String.class, String.class, double.class, double.class, double.class,
              double.class, double.class, boolean.class, boolean.class, boolean.class, String.class, int.class)
          .invoke(callback, s.identifier, s.state, s.time, s.duration, s.volume, s.buffered, s.rate,
              s.dynamicBoost, s.silenceCompression, s.transcoding, s.codec, (int) s.bitrate);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("State callback failed", e);
    }
  }

  /** Adds the item to the queue; with play, it becomes the current item and plays. */
  @Implementation
  protected static synchronized void enqueue(MediaItem item, boolean play) {
    queue.add(item);
    if (play) {
      start(queue.size() - 1);
    }
  }

  private static void start(int index) {
    current = index;
    time = queue.get(index).startOffset / 1000.0;
    transport = "playing";
    changed();
  }

  @Implementation
  protected static synchronized void remove(String guid) {
    for (int i = 0; i < queue.size(); i++) {
      if (queue.get(i).identifier.equals(guid)) {
        queue.remove(i);
        if (i == current) {
          stop();
        } else if (i < current) {
          current--;
        }
        return;
      }
    }
  }

  @Implementation
  protected static synchronized String[] getQueue() {
    String[] identifiers = new String[queue.size()];
    for (int i = 0; i < identifiers.length; i++) {
      identifiers[i] = queue.get(i).identifier;
    }
    return identifiers;
  }

  @Implementation
  protected static synchronized void play() {
    if (current >= 0) {
      transport = "playing";
      changed();
    } else if (!queue.isEmpty()) {
      start(0);
    }
  }

  @Implementation
  protected static synchronized void pause(boolean user) {
    if ("playing".equals(transport)) {
      transport = "paused";
      changed();
    }
  }

  @Implementation
  protected static synchronized void playPause() {
    if ("playing".equals(transport)) {
      pause(true);
    } else {
      play();
    }
  }

  @Implementation
  protected static synchronized void stop() {
    current = -1;
    time = 0;
    transport = "stopped";
    changed();
  }

  @Implementation
  protected static synchronized void seekTime(int msec) {
    seekTo(msec / 1000.0);
  }

  @Implementation
  protected static synchronized void seekRelative(int msec) {
    seekTo(time + msec / 1000.0);
  }

  private static void seekTo(double seconds) {
    if (current < 0) {
      return;
    }
    time = Math.max(0, Math.min(seconds, queue.get(current).duration / 1000.0));
    changed();
  }

  /** Starts a new log file at the path. */
  @Implementation
  protected static synchronized void initializeFileLogging(String logFilePath) {
    logFile = new File(logFilePath);
    logFile.getParentFile().mkdirs();
    logFile.delete();
  }

  @Implementation
  protected static synchronized void sendLog(int level, String message) {
    if (logFile == null) {
      return;
    }
    try (FileWriter writer = new FileWriter(logFile, true)) {
      writer.write(level + " " + message + "\n");
    } catch (IOException e) {
      throw new IllegalStateException("Cannot write " + logFile, e);
    }
  }

  /**
   * The most common colours, most common first: pixels are grouped by their top three bits per
   * channel, and each group gives its average colour. Transparent pixels count for nothing.
   */
  @Implementation
  protected static int[] extractColorsFromImage(int[] buffer, int width, int height) {
    Map<Integer, long[]> groups = new HashMap<>();
    for (int pixel : buffer) {
      if ((pixel >>> 24) < 128) {
        continue;
      }
      long[] sums = groups.computeIfAbsent((pixel >> 5) & 0x070707, k -> new long[4]);
      sums[0] += (pixel >> 16) & 0xFF;
      sums[1] += (pixel >> 8) & 0xFF;
      sums[2] += pixel & 0xFF;
      sums[3]++;
    }
    List<long[]> sorted = new ArrayList<>(groups.values());
    sorted.sort((a, b) -> Long.compare(b[3], a[3]));
    int[] colors = new int[Math.min(5, sorted.size())];
    for (int i = 0; i < colors.length; i++) {
      long[] s = sorted.get(i);
      colors[i] = 0xFF000000 | (int) (s[0] / s[3]) << 16 | (int) (s[1] / s[3]) << 8 | (int) (s[2] / s[3]);
    }
    return colors;
  }

  /** Keeps the program it is given; the render scale keeps the width within the program's pixels. */
  @Implementation
  protected static float setVisualizer(int width, float scale, String vertexShader, String fragmentShader, int maxPixels, boolean usesFrequencyHistory, boolean usesFrequencies, boolean usesPeaks, float alpha) {
    keep("setVisualizer", width, scale, vertexShader, fragmentShader, maxPixels, usesFrequencyHistory, usesFrequencies, usesPeaks, alpha);
    return maxPixels > 0 && width > maxPixels ? (float) maxPixels / width : 1f;
  }
}
