// The start's host (see README): plays the JavaScript side and the system's part for the app under
// Robolectric, one script line a step, and prints what comes back.
package com.calvitec.start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.media.HeadUnitResult;
import androidx.media.MediaBrowserServiceCompat;

import com.calvitec.MainActivity;
import com.calvitec.MainApplication;
import com.calvitec.PlayerService;
import com.calvitec.host.ShadowTreble;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * One Host drives one app instance: each script line acts as JavaScript or as the system, and the
 * lines that come back are printed in order.
 */
public class Host {
  /**
   * Indexed by the PlaybackStateCompat state code, so the order must match those constants: 0 is
   * none and 3 is playing.
   */
  private static final String[] PLAYBACK_STATES = {"none", "stopped", "paused", "playing", "fast_forwarding", "rewinding", "buffering"};

  /**
   * Receives every printed line, through print only.
   */
  private final Consumer<String> m_out;
  private final MainApplication m_app;
  private final ActivityController<MainActivity> m_activity;
  /**
   * One view per view manager name, kept across view lines so later props update the same view.
   */
  private final Map<String, View> m_views = new HashMap<>();
  /**
   * Null while no service is running; service() sets it, and stopIfStoppedSelf clears it after the
   * service stops itself.
   */
  private ServiceController<PlayerService> m_service;
  /**
   * Incremented before each start command, so the first command gets start id 1.
   */
  private int m_startId;
  /**
   * Index into ShadowLog's growing list, so each log item is looked at once.
   */
  private int m_logsSeen;

  /** Starts the app: MainApplication is up already; the JavaScript side attaches, then MainActivity starts. */
  public Host(Consumer<String> out) {
    // The application is already created by Robolectric; the host only takes it.
    m_out = out;
    m_app = (MainApplication) RuntimeEnvironment.getApplication();
    // Installed before the activity starts, so events emitted during start-up are printed too.
    // Only emit calls print; args[0] is the event name and args[1] its payload.
    instanceManager().setJavaScriptReceiver((module, method, args) -> {
      if ("emit".equals(method)) {
        print("event " + args[0] + " " + json(args[1]));
      }
    });
    // setup takes the activity through create, start and resume.
    m_activity = Robolectric.buildActivity(MainActivity.class).setup();
    // Drains the work the start-up queued and starts any services it requested.
    step();
  }

  public void run(String line) throws Throwable {
    // Blank lines and lines starting with # are skipped.
    line = line.trim();
    if (line.isEmpty() || line.startsWith("#")) {
      return;
    }
    // Splits into at most three parts: "call PlayerManager.pause [true]" gives "call",
    // "PlayerManager.pause" and "[true]", and the rest keeps its spaces.
    String[] words = line.split(" ", 3);
    String rest = words.length > 2 ? words[2] : null;
    switch (words[0]) {
      // A call with no arguments is sent an empty array.
      case "call": call(words[1], rest == null ? "[]" : rest); break;
      case "view": view(words[1], rest); break;
      case "wait": waitFor(Long.parseLong(words[1])); break;
      case "focus": focus(words[1]); break;
      // The word names a TelephonyManager constant: PHONE RINGING reads CALL_STATE_RINGING by
      // reflection; an unknown name throws NoSuchFieldException.
      case "phone": shadowOf(system(TelephonyManager.class)).setCallState(TelephonyManager.class.getField("CALL_STATE_" + words[1]).getInt(null)); break;
      case "noisy": m_app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)); break;
      case "key": key(KeyEvent.keyCodeFromString(words[1])); break;
      case "tap": tap(words[1]); break;
      case "dismiss": dismiss(); break;
      case "task-removed": taskRemoved(); break;
      case "car": car(words[1], rest); break;
      case "show": show(words[1]); break;
      // An unknown command throws, which ends the script.
      default: throw new IllegalArgumentException("Unknown line: " + line);
    }
    // Runs after every line, so the looper work and service starts a line caused are printed
    // before the next line runs.
    step();
  }

  /**
   * Synchronized so lines printed from different threads reach m_out one at a time.
   */
  private synchronized void print(String line) {
    m_out.accept(line);
  }

  private ReactInstanceManager instanceManager() {
    return m_app.getReactNativeHost().getReactInstanceManager();
  }

  private ReactApplicationContext reactContext() {
    return (ReactApplicationContext) instanceManager().getCurrentReactContext();
  }

  private <T> T system(Class<T> service) {
    return m_app.getSystemService(service);
  }

  // JavaScript side

  /** Calls Module.method with the JSON array's items as arguments and, for a promise, awaits it. */
  private void call(String target, String jsonArguments) throws Exception {
    // Splits at the first dot: "PlayerManager.enqueue" gives module PlayerManager and method
    // enqueue.
    String moduleName = target.substring(0, target.indexOf('.'));
    String method = target.substring(target.indexOf('.') + 1);
    NativeModule module = reactContext().getNativeModule(moduleName);
    // Counted down once, by whichever of resolve and reject runs.
    CountDownLatch settled = new CountDownLatch(1);
    Promise promise = new PromiseImpl(
        args -> { print("resolve " + target + " " + json(args[0])); settled.countDown(); },
        args -> { print("reject " + target + " " + args[0] + " " + args[1]); settled.countDown(); });
    // Waiting is needed only when some public method of that name ends with a Promise parameter;
    // other calls return at once.
    boolean takesPromise = false;
    for (java.lang.reflect.Method m : module.getClass().getMethods()) {
      Class<?>[] types = m.getParameterTypes();
      takesPromise |= m.getName().equals(method) && types.length > 0 && types[types.length - 1] == Promise.class;
    }
    try {
      // The JSON arguments become Java lists and maps first, then a native array, as the bridge
      // would pass them.
      new JavaModuleWrapper(module).invoke(method, Arguments.makeNativeArray((List<?>) toJava(new JSONArray(jsonArguments))), promise);
    } catch (Throwable t) {
      // A call that throws prints an error line and is not waited on.
      print("error " + target + " " + t);
      return;
    }
    // Waits at most ten seconds of real time, polling every 10 ms and stepping the looper between
    // polls so main-thread work that settles the promise can run. On timeout it returns without
    // printing anything.
    long end = System.currentTimeMillis() + 10000;
    while (takesPromise && !settled.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
      step();
    }
  }

  @SuppressWarnings("unchecked")
  private void view(String name, String propAndValue) throws Throwable {
    // propAndValue is a prop name and a JSON value, split at the first space.
    String[] words = propAndValue.split(" ", 2);
    ViewManager<View> manager = null;
    // Looks the manager up by its registered name; when several match, the last one is used.
    for (ViewManager<?> candidate : instanceManager().getOrCreateViewManagers(reactContext())) {
      if (candidate.getName().equals(name)) {
        manager = (ViewManager<View>) candidate;
      }
    }
    View view = m_views.get(name);
    if (view == null) {
      // The view is created once per name, with a themed context tied to the running activity.
      view = manager.createView(new ThemedReactContext(reactContext(), m_activity.get()));
      m_views.put(name, view);
    }
    Map<String, Object> props = new HashMap<>();
    // Wrapping the value in brackets lets any JSON value parse: color "#fff" becomes the array
    // ["#fff"], whose first item is the string.
    props.put(words[0], ((List<?>) toJava(new JSONArray("[" + words[1] + "]"))).get(0));
    manager.updateProperties(view, Arguments.makeNativeMap(props));
  }

  // System

  /** Runs the main looper and hands each started service its intent, as the system does. */
  private void step() {
    // Runs the main-looper tasks that are due now.
    shadowOf(getMainLooper()).idle();
    Intent intent;
    // Loops until no started service is left, because a start command may start another service.
    while ((intent = shadowOf(m_app).getNextStartedService()) != null) {
      // Every started intent is printed, but only PlayerService intents are delivered.
      print("service " + intent.getAction());
      if (intent.getComponent() != null && PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
        // Creates the service on its first start, as the system does, before the command reaches
        // it.
        service();
        m_service.withIntent(intent).startCommand(0, ++m_startId);
        // Runs the work the command posted, so a stopSelf it causes is seen below.
        shadowOf(getMainLooper()).idle();
        stopIfStoppedSelf();
      }
    }
    List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
    for (; m_logsSeen < logs.size(); m_logsSeen++) {
      // Only new log items whose tag begins with the visualizer prefix are printed; m_logsSeen
      // moves past all others as well.
      if (logs.get(m_logsSeen).tag.startsWith("tv.plex.labs.visualizer")) {
        print("visualizer " + logs.get(m_logsSeen).msg);
      }
    }
  }

  /**
   * Each round sleeps 10 ms of real time and advances the looper's clock by 10 ms, so both
   * background threads and delayed main-thread tasks move on. For example, wait 500 gives about 50
   * rounds and about 500 ms of looper time.
   */
  private void waitFor(long ms) throws InterruptedException {
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
      step();
    }
  }

  /** The running service, created first if it is not: binding or starting it does that. */
  private PlayerService service() {
    // Only create is run here; start commands are delivered separately, in step.
    if (m_service == null) {
      m_service = Robolectric.buildService(PlayerService.class).create();
    }
    return m_service.get();
  }

  private void stopIfStoppedSelf() {
    // Destroys the instance and forgets it once it has stopped itself, as the system would, so the
    // next start creates a new instance and prints service stopped first.
    if (m_service != null && shadowOf(m_service.get()).isStoppedBySelf()) {
      m_service.destroy();
      m_service = null;
      print("service stopped");
    }
  }

  private void focus(String change) throws ReflectiveOperationException {
    // The word names an AudioManager constant: LOSS_TRANSIENT reads AUDIOFOCUS_LOSS_TRANSIENT.
    int code = AudioManager.class.getField("AUDIOFOCUS_" + change).getInt(null);
    // Delivered to the listener of the most recent focus request, as the platform would deliver
    // it.
    shadowOf(system(AudioManager.class)).getLastAudioFocusRequest().listener.onAudioFocusChange(code);
  }

  /** A media button's key-down and key-up, sent to the service as the media button receiver does. */
  private void key(int keyCode) {
    // Both intents are only queued here; the step after the line delivers them, down first.
    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
      m_app.startService(new Intent(Intent.ACTION_MEDIA_BUTTON)
          .setClass(m_app, PlayerService.class)
          .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
    }
  }

  private StatusBarNotification notification() {
    StatusBarNotification[] active = shadowOf(system(NotificationManager.class)).getActiveNotifications();
    // Only the first active notification is used; null when none is posted.
    return active.length > 0 ? active[0] : null;
  }

  private void tap(String title) throws Exception {
    for (Notification.Action action : notification().getNotification().actions) {
      // Every action with that exact title is fired, so "Pause" fires the Pause action.
      if (action.title.toString().equals(title)) {
        action.actionIntent.send();
      }
    }
  }

  private void dismiss() throws Exception {
    StatusBarNotification posted = notification();
    // Cancelled before the delete intent is sent, as when a user swipes it away, so the
    // notification is already gone when that intent is handled.
    system(NotificationManager.class).cancel(posted.getId());
    posted.getNotification().deleteIntent.send();
  }

  private void taskRemoved() {
    // Does nothing when no service is running; otherwise it may leave the service stopped by
    // itself.
    if (m_service != null) {
      m_service.get().onTaskRemoved(new Intent(m_app, MainActivity.class));
      stopIfStoppedSelf();
    }
  }

  /** A car head unit browsing the service: its root, or the children of one id. */
  private void car(String what, String id) {
    if ("root".equals(what)) {
      // Asks for the root as a head unit with this package name and this process's uid, with no
      // hints; a null root prints "car root null".
      MediaBrowserServiceCompat.BrowserRoot root = service().onGetRoot("com.calvitec.start.car", Process.myUid(), null);
      print("car root " + (root == null ? null : root.getRootId()));
      return;
    }
    // The result object prints each child's id, title, flags and icon uri, or an error line when
    // the service sends an error instead.
    service().onLoadChildren(id, new HeadUnitResult(id, items -> {
      JSONArray list = new JSONArray();
      for (MediaBrowserCompat.MediaItem item : items) {
        // Insertion order keeps each entry's fields in a fixed order.
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", item.getMediaId());
        entry.put("title", item.getDescription().getTitle());
        entry.put("flags", item.getFlags());
        entry.put("icon", item.getDescription().getIconUri() == null ? null : item.getDescription().getIconUri().toString());
        list.put(new JSONObject(entry));
      }
      print("car children " + id + " " + list);
    }, () -> print("car error " + id)));
  }

  private void show(String what) throws Exception {
    switch (what) {
      case "notification": showNotification(); break;
      case "session": showSession(); break;
      case "log":
        // Prints nothing when the log file does not exist yet.
        if (!ShadowTreble.logFile.exists()) {
          break;
        }
        for (String line : Files.readAllLines(ShadowTreble.logFile.toPath())) {
          print("log " + line);
        }
        break;
      case "bars":
        Window window = m_activity.get().getWindow();
        // Colors print as eight hex digits of ARGB, so a fully transparent bar shows #00000000,
        // followed by the set SYSTEM_UI_FLAG_ names.
        print(String.format("bars status=#%08x navigation=#%08x flags=%s", window.getStatusBarColor(),
            window.getNavigationBarColor(), flags(View.class, "SYSTEM_UI_FLAG_", window.getDecorView().getSystemUiVisibility())));
        break;
      case "channels":
        for (NotificationChannel channel : system(NotificationManager.class).getNotificationChannels()) {
          print(String.format("channel id=%s name=%s description=%s importance=%d", channel.getId(),
              channel.getName(), channel.getDescription(), channel.getImportance()));
        }
        break;
      default: throw new IllegalArgumentException("Unknown show: " + what);
    }
  }

  private void showNotification() {
    // True only when a service exists, has posted a foreground notification and has not left the
    // foreground since.
    boolean foreground = m_service != null
        && shadowOf(m_service.get()).getLastForegroundNotification() != null
        && !shadowOf(m_service.get()).isForegroundStopped();
    StatusBarNotification posted = notification();
    if (posted == null) {
      // Still reports foreground, which can differ from whether a notification is posted.
      print("notification none foreground=" + foreground);
      return;
    }
    Notification n = posted.getNotification();
    List<String> actions = new ArrayList<>();
    for (Notification.Action action : n.actions) {
      actions.add(action.title.toString());
    }
    print(String.format("notification title=%s text=%s subtext=%s actions=%s foreground=%s",
        n.extras.getCharSequence(Notification.EXTRA_TITLE), n.extras.getCharSequence(Notification.EXTRA_TEXT),
        n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT), actions, foreground));
  }

  private void showSession() throws IllegalAccessException {
    if (m_service == null) {
      print("session none");
      return;
    }
    // Reads the session through a controller, as another app would see it.
    MediaControllerCompat controller = new MediaControllerCompat(m_app, m_service.get().getSessionToken());
    PlaybackStateCompat state = controller.getPlaybackState();
    // A state line is printed only when a state is set, and a metadata line only when metadata is
    // set.
    if (state != null) {
      print(String.format("session state=%s position=%d buffered=%d actions=%s", PLAYBACK_STATES[state.getState()],
          state.getPosition(), state.getBufferedPosition(), flags(PlaybackStateCompat.class, "ACTION_", state.getActions())));
    }
    MediaMetadataCompat metadata = controller.getMetadata();
    if (metadata != null) {
      // Sorting the keys keeps the printed metadata in a stable order.
      Map<String, Object> values = new TreeMap<>();
      for (String key : metadata.keySet()) {
        Object value = metadata.getBundle().get(key);
        // Keeps the part after the last dot, so android.media.metadata.TITLE prints as TITLE; a
        // bitmap prints as its size, such as 4x3.
        values.put(key.substring(key.lastIndexOf('.') + 1), value instanceof android.graphics.Bitmap
            ? ((android.graphics.Bitmap) value).getWidth() + "x" + ((android.graphics.Bitmap) value).getHeight() : value);
      }
      print("metadata " + values);
    }
  }

  /** The names of the class's constants with the prefix whose bits are all set in value. */
  private static List<String> flags(Class<?> type, String prefix, long value) throws IllegalAccessException {
    List<String> names = new ArrayList<>();
    for (Field field : type.getFields()) {
      if (field.getName().startsWith(prefix) && (field.getType() == int.class || field.getType() == long.class)) {
        long bits = field.getLong(null);
        // Only single-bit constants count, so zero and combined masks are skipped:
        // SYSTEM_UI_FLAG_VISIBLE (0) never prints, and a value of 6 names both ACTION_PAUSE (2)
        // and ACTION_PLAY (4).
        if (bits != 0 && Long.bitCount(bits) == 1 && (value & bits) == bits) {
          names.add(field.getName().substring(prefix.length()));
        }
      }
    }
    return names;
  }

  // JSON

  public static Object toJava(Object json) throws JSONException {
    if (json instanceof JSONObject) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, toJava(((JSONObject) json).get(key)));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) json).length(); i++) {
        list.add(toJava(((JSONArray) json).get(i)));
      }
      return list;
    }
    return json == JSONObject.NULL ? null : json;
  }

  static String json(Object value) {
    // Bridge maps and arrays become Java collections first, so JSONObject.wrap can render them.
    if (value instanceof ReadableMap) {
      value = ((ReadableMap) value).toHashMap();
    } else if (value instanceof ReadableArray) {
      value = ((ReadableArray) value).toArrayList();
    }
    // Strings are quoted, so "x" prints as "x" with its quotes; null prints as null, and true
    // prints as true.
    return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(JSONObject.wrap(value));
  }
}
