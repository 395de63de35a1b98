package com.calvitec;

import com.calvitec.start.Host;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app as the start runs it, for tests: each run gives back what its lines printed. */
public class App {
  private final List<String> m_out = new ArrayList<>();
  /**
   * Host starts the app when it is constructed, so every App begins with the activity already up.
   */
  private final Host m_host = new Host(m_out::add);

  public List<String> run(String... lines) throws Throwable {
    int from = m_out.size();
    for (String line : lines) {
      m_host.run(line);
    }
    // Copies only what these lines printed, so earlier output never appears in the result.
    return new ArrayList<>(m_out.subList(from, m_out.size()));
  }

  /** Plays the items from JavaScript with state changes on, the first one first. */
  public void play(String... identifiers) throws Throwable {
    // State changes are enabled before anything is queued, so the enqueues and the resume also
    // emit events.
    run("call PlayerManager.enableStateChangeCallbacks", "call PlayerManager.enableStateChanges");
    for (String identifier : identifiers) {
      // Queued with play false, so nothing plays until the resume below.
      run(enqueue(identifier, false));
    }
    run("call PlayerManager.resume");
  }

  /** Everything printed so far, also by work that ran between lines. */
  public List<String> printed() {
    return new ArrayList<>(m_out);
  }

  /** The last line the lines printed that starts with the prefix, or null. */
  public String last(String prefix, String... lines) throws Throwable {
    String found = null;
    for (String line : run(lines)) {
      if (line.startsWith(prefix)) {
        found = line;
      }
    }
    return found;
  }

  /** A map as JavaScript sends it. */
  @SuppressWarnings("unchecked")
  public static ReadableMap map(String json) throws Exception {
    return Arguments.makeNativeMap((Map<String, Object>) Host.toJava(new JSONObject(json)));
  }

  public static String enqueue(String identifier, boolean play) {
    // Positional arguments in PlayerManager.enqueue's order, with a duration of 200000 and one
    // part keyed /p.
    return "call PlayerManager.enqueue [\"" + identifier + "\",\"/k\",\"1\",0,200000,null,null,0," + play
        + ",\"t\",\"s\",\"1\",[],[{\"key\":\"/p\"}]]";
  }
}
