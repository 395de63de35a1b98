/*
 * Sends PlayerManager calls through App as JavaScript would and checks what reaches the engine.
 * That is settings recorded in ShadowTreble.settings, items in ShadowTreble.queue, and the live
 * state in Treble.state(). The tests cover configuration, building queued items from enqueue's
 * positional arguments, queue order after a removal and transport controls. They also check that
 * getState returns the same JSON as the onStateChanged event.
 */
package com.calvitec.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitec.App;
import com.calvitec.host.ShadowTreble;
import com.obvotia.plex.treble.MediaItem;
import com.obvotia.plex.treble.State;
import com.obvotia.plex.treble.Treble;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerModuleTest {
  private final App m_app = new App();

  @Test
  public void configurationReachesTheEngine() throws Throwable {
    List<String> out = m_app.run(
        "call PlayerManager.setPlayerInfo [{\"clientIdentifier\":\"abc\",\"product\":\"Calvitec\"}]",
        "call PlayerManager.setEqualizerValues [[60,1000],[1.5,-2]]",
        "call PlayerManager.setTranscodeBitrateThresholdWiFi [20]",
        "call PlayerManager.setTranscodeBitrateThresholdCellular [5]",
        "call PlayerManager.setCachingLimitWiFi [500]",
        "call PlayerManager.setCachingLimitCellular [100]",
        "call PlayerManager.setPreamp [-3.5]",
        "call PlayerManager.setLimiter [true]",
        "call PlayerManager.setConversionBitrate [320]",
        "call PlayerManager.setCacheMaxSize [2048]",
        "call PlayerManager.clearCache",
        "call PlayerManager.setHighQualityVisualizers [true]",
        "call PlayerManager.onNetworkChanged [1]",
        "call PlayerManager.enableNetworkLogging",
        "call PlayerManager.setDynamicBoost [true]",
        "call PlayerManager.setSilenceCompression [true]");

    // Of all these calls, only setPlayerInfo and clearCache resolve a promise; the rest print
    // nothing.
    assertEquals(Arrays.asList("resolve PlayerManager.setPlayerInfo null", "resolve PlayerManager.clearCache null"), out);
    // setPlayerInfo passes seven values, with clientIdentifier first and product fourth; keys that
    // were not given become null.
    assertEquals(Arrays.asList("abc", null, null, "Calvitec", null, null, null), ShadowTreble.settings.get("setPlayerInfo"));
    List<?> equalizer = (List<?>) ShadowTreble.settings.get("setEqualizerValues");
    // The first equalizer list arrives as an int array and the second as a float array.
    assertArrayEquals(new int[] {60, 1000}, (int[]) equalizer.get(0));
    assertArrayEquals(new float[] {1.5f, -2f}, (float[]) equalizer.get(1), 0);
    assertEquals(20, ShadowTreble.settings.get("setTranscodeBitrateThresholdWiFi"));
    assertEquals(5, ShadowTreble.settings.get("setTranscodeBitrateThresholdCellular"));
    assertEquals(500, ShadowTreble.settings.get("setCachingLimitWiFi"));
    assertEquals(100, ShadowTreble.settings.get("setCachingLimitCellular"));
    assertEquals(-3.5f, ShadowTreble.settings.get("setPreamp"));
    assertEquals(true, ShadowTreble.settings.get("setLimiter"));
    assertEquals(320, ShadowTreble.settings.get("setConversionBitrate"));
    assertEquals(2048, ShadowTreble.settings.get("setCacheMaxSize"));
    // clearCache reaches the engine as resetCache, and onNetworkChanged as onNetworkSwitch.
    assertEquals(true, ShadowTreble.settings.get("resetCache"));
    assertEquals(true, ShadowTreble.settings.get("setHighQualityVisualizers"));
    assertEquals(1, ShadowTreble.settings.get("onNetworkSwitch"));
    assertEquals(true, ShadowTreble.settings.get("enableNetworkLogging"));
    State state = Treble.state();
    // Dynamic boost and silence compression appear in the engine state rather than in the settings
    // map.
    assertTrue(state.dynamicBoost && state.silenceCompression);
  }

  @Test
  public void enqueueBuildsTheItemAndDropsWhatCannotBeUsed() throws Throwable {
    // Item a has gain -1001, a second connection with no uri, and among its parts one with no key
    // and a null; item b has gain -12.5 and empty connection and part lists.
    List<String> out = m_app.run(
        "call PlayerManager.enqueue [\"a\",\"/k/a\",\"ra\",-1001,200000,\"in\",\"out\",1500,false,\"tok\",\"srv\",\"2\","
            + "[{\"uri\":\"http://127.0.0.1:32400\"},{\"address\":\"x\"}],[{\"key\":\"/p/a\"},{\"id\":1},null]]",
        "call PlayerManager.enqueue [\"b\",\"/k/b\",\"rb\",-12.5,100000,null,null,0,false,\"tok\",\"srv\",\"2\",[],[]]");

    assertEquals(Arrays.asList("resolve PlayerManager.enqueue null", "resolve PlayerManager.enqueue null"), out);
    MediaItem a = ShadowTreble.queue.get(0);
    assertEquals("/k/a", a.key);
    assertEquals("ra", a.ratingKey);
    assertEquals(1500, a.startOffset);
    assertEquals("in", a.startRamp);
    // The gain of -1001 becomes NaN, while b's -12.5 is kept as given.
    assertTrue(Double.isNaN(a.gain));
    assertEquals("srv", a.source.identifier);
    assertEquals("tok", a.source.token);
    // Only the connection that has a uri is kept, and only the part that has a key.
    assertEquals(1, a.source.connections.length);
    assertEquals("http://127.0.0.1:32400", a.source.connections[0].uri);
    assertEquals(1, a.parts.length);
    assertEquals("/p/a", a.parts[0].key);
    assertEquals(-12.5, ShadowTreble.queue.get(1).gain, 0);
    assertEquals(0, ShadowTreble.queue.get(1).parts.length);
  }

  @Test
  public void queueIsTheEnginesInOrder() throws Throwable {
    // Removing b by its identifier leaves a and c in enqueue order.
    m_app.run(App.enqueue("a", false), App.enqueue("b", false), App.enqueue("c", false), "call PlayerManager.remove [\"b\"]",
        "call PlayerManager.setPlayQueue [\"srv\",\"2\",\"/playQueues/7\",\"tok\",[{\"uri\":\"u\"}]]");

    assertEquals("resolve PlayerManager.getQueue [\"a\",\"c\"]", m_app.last("resolve", "call PlayerManager.getQueue"));
    // The second setPlayQueue argument, the play queue path, is passed on unchanged.
    assertEquals("/playQueues/7", ((List<?>) ShadowTreble.settings.get("setPlayQueue")).get(1));
  }

  @Test
  public void transportMovesTheEngine() throws Throwable {
    m_app.run(App.enqueue("a", false), "call PlayerManager.resume", "call PlayerManager.seekTime [30000]",
        "call PlayerManager.seekRelative [-10000]");
    assertEquals("playing", Treble.state().state);
    // Seeking to 30000 ms and then back 10000 ms leaves 20000 ms, which the state reports as 20.
    assertEquals(20, Treble.state().time, 0);

    m_app.run("call PlayerManager.pause [true]");
    assertEquals("paused", Treble.state().state);
    m_app.run("call PlayerManager.playPause");
    // playPause switches the paused engine back to playing.
    assertEquals("playing", Treble.state().state);
    m_app.run("call PlayerManager.stop");
    assertEquals("stopped", Treble.state().state);
  }

  @Test
  public void getStateHasTheKeysOfTheEvent() throws Throwable {
    // Both enabling calls come before the enqueue, so its state change is emitted as an event.
    String event = m_app.last("event onStateChanged", "call PlayerManager.enableStateChangeCallbacks",
        "call PlayerManager.enableStateChanges", App.enqueue("a", true));
    String state = m_app.last("resolve", "call PlayerManager.getState");

    JSONObject fromEvent = new JSONObject(event.substring("event onStateChanged ".length()));
    JSONObject fromGetState = new JSONObject(state.substring("resolve PlayerManager.getState ".length()));
    // Comparing the serialized objects checks that the event and getState carry the same keys and
    // values.
    assertEquals(fromEvent.toString(), fromGetState.toString());
  }
}
