/*
 * Checks two sets of ReadableMap helpers and the EngineState conversions, with maps built from
 * JSON by the App harness. The player-package helpers give markers for absent keys. The
 * labs-package helpers convert numbers and fall back to a default on a missing key or a value of
 * the wrong type.
 */
package tv.plex.labs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvitec.App;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import tv.plex.labs.player.player.EngineState;

@RunWith(RobolectricTestRunner.class)
public class MapHelpersTest {

  @Test
  public void playerMapHelpersGiveMarkersForAbsentKeys() throws Exception {
    ReadableMap map = App.map("{\"count\":3,\"name\":\"n\",\"on\":true}");

    assertEquals(3, com.calvitec.player.ReadableMapUtils.SafeInt(map, "count"));
    // An absent key gives -1 for an int and null for a string or a boolean, so the boolean helper
    // returns a boxed value.
    assertEquals(-1, com.calvitec.player.ReadableMapUtils.SafeInt(map, "none"));
    assertNull(com.calvitec.player.ReadableMapUtils.SafeString(map, "none"));
    assertEquals(true, com.calvitec.player.ReadableMapUtils.SafeBoolean(map, "on"));
    assertNull(com.calvitec.player.ReadableMapUtils.SafeBoolean(map, "none"));
  }

  @Test
  public void labsMapHelpersConvertAndFallBack() throws Exception {
    ReadableMap map = App.map("{\"n\":2.9,\"m\":-2.9,\"s\":\"x\",\"b\":true,\"z\":null,\"a\":[1],\"o\":{\"k\":1}}");

    Map<String, Object> plain = ReadableMapUtils.ToMap(map);
    // Seven keys go in and six come out, and the null under z reads back as null.
    assertEquals(6, plain.size());
    assertEquals(2.9, plain.get("n"));
    assertNull(plain.get("z"));
    // Nested numbers come back as doubles, so the value 1 compares equal only as 1.0.
    assertEquals(Map.of("k", 1.0), plain.get("o"));
    // 2.9 gives 2 and -2.9 gives -2, so the value truncates toward zero rather than flooring or
    // rounding.
    assertEquals(2, ReadableMapUtils.GetDoubleAsIntIfExists(map, "n", 7));
    assertEquals(-2, ReadableMapUtils.GetDoubleAsIntIfExists(map, "m", 7));
    assertEquals(7, ReadableMapUtils.GetDoubleAsIntIfExists(map, "s", 7));
    assertEquals(0, ReadableMapUtils.GetDoubleIfExists(map, "none"), 0);
    assertEquals("", ReadableMapUtils.GetIfExists(map, "z"));
    assertEquals("d", ReadableMapUtils.GetIfExists(map, "n", "d"));
    assertEquals(false, ReadableMapUtils.GetBooleanIfExists(map, "s"));
  }

  @Test
  public void engineStatesMapFromStringsAndToSessionCodes() {
    assertEquals(EngineState.Idle, EngineState.FromState("stopped"));
    assertEquals(EngineState.Buffering, EngineState.FromState("buffering"));
    assertEquals(EngineState.Paused, EngineState.FromState("seeking"));
    // The codes 1, 3, 2 and 6 match Android's PlaybackState codes for stopped, playing, paused and
    // buffering.
    assertEquals(1, EngineState.ResolveMediaSessionPlaybackState(EngineState.Idle));
    assertEquals(3, EngineState.ResolveMediaSessionPlaybackState(EngineState.Playing));
    assertEquals(2, EngineState.ResolveMediaSessionPlaybackState(EngineState.Paused));
    assertEquals(6, EngineState.ResolveMediaSessionPlaybackState(EngineState.Buffering));
  }
}
