/*
 * Checks the rules behind media session metadata and playback state. They cover how Metadata is
 * read from a JavaScript map and when MediaMetadataManager rebuilds its current
 * MediaMetadataCompat. They also check that a weakly held listener can vanish without breaking
 * updates, and how EngineStateRouter maps engine states onto PlaybackStateCompat states.
 */
package com.calvitec.mediasession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.calvitec.engine.EngineState;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.obvotia.plex.treble.Treble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaSessionRulesTest {

  /**
   * Builds a ReadableMap from alternating arguments, which must come as key and value pairs.
   */
  private static ReadableMap payload(Object... keysAndValues) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return Arguments.makeNativeMap(map);
  }

  @Test
  public void metadataNeedsOneTitleAndDefaultsItsNumbers() {
    // An empty title makes the payload unusable, so From returns null.
    assertNull(Metadata.From(payload("id", "a", "title", "", "thumb", "t")));

    // A missing grandparentTitle stays null, a missing index defaults to -1, and a playQueueCount
    // of 3.9 is truncated to 3.
    Metadata metadata = Metadata.From(payload("id", "a", "title", "One", "parentTitle", "Morning", "playQueueCount", 3.9));
    assertEquals("One", metadata.title());
    assertNull(metadata.grandparentTitle());
    assertEquals(-1, metadata.index());
    assertEquals(3, metadata.playQueueCount());
  }

  @Test
  public void sameItemRulesDecideARebuild() {
    MediaMetadataManager manager = MediaMetadataManager.GetInstance();
    // The listener is removed so that only the manager's own rebuilding is observed.
    manager.removeListener();
    manager.onMetadataUpdate(RuntimeEnvironment.getApplication(), Treble.state(),
        payload("id", "rule-1", "title", "One", "parentTitle", "P", "thumb", "t1", "art", "a1"));
    MediaMetadataCompat first = manager.getCurrentMetadata();

    // The same id with thumb and art left out keeps the existing object.
    manager.onMetadataUpdate(RuntimeEnvironment.getApplication(), Treble.state(), payload("id", "rule-1", "title", "One", "parentTitle", "P"));
    assertSame(first, manager.getCurrentMetadata());

    // The same id with different art, a2 instead of a1, produces a new object.
    manager.onMetadataUpdate(RuntimeEnvironment.getApplication(), Treble.state(),
        payload("id", "rule-1", "title", "One", "parentTitle", "P", "thumb", "t1", "art", "a2"));
    assertNotSame(first, manager.getCurrentMetadata());
    MediaMetadataCompat second = manager.getCurrentMetadata();

    // A new id rebuilds the metadata, here with a new title.
    manager.onMetadataUpdate(RuntimeEnvironment.getApplication(), Treble.state(), payload("id", "rule-2", "title", "Two", "parentTitle", "P"));
    assertEquals("Two", manager.getCurrentMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    assertNotSame(second, manager.getCurrentMetadata());
  }

  @Test
  public void aCollectedListenerIsSkipped() {
    MediaMetadataManager manager = MediaMetadataManager.GetInstance();
    MediaMetadataManager.MetadataListener listener = new MediaMetadataManager.MetadataListener() {
      @Override
      public void onMetadataChanged(MediaMetadataCompat metadata) {
      }
    };
    // The weak reference shows when the listener has been collected; the test drops its own
    // reference and calls System.gc up to 50 times until that happens.
    WeakReference<Object> collected = new WeakReference<>(listener);
    manager.setListener(listener);
    listener = null;
    for (int i = 0; i < 50 && collected.get() != null; i++) {
      System.gc();
    }
    assertNull(collected.get());

    // The update still sets the metadata after the listener is gone.
    manager.onMetadataUpdate(RuntimeEnvironment.getApplication(), Treble.state(), payload("id", "gone-1", "title", "Gone", "parentTitle", "P"));
    assertEquals("Gone", manager.getCurrentMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
  }

  @Test
  public void engineStatesMapToSessionStates() {
    // Buffering, Playing and Paused map to the session states of the same name, and Idle maps to
    // STATE_STOPPED.
    EngineStateRouter router = new EngineStateRouter();

    assertEquals(PlaybackStateCompat.STATE_BUFFERING, router.resolveMediaSessionPlaybackState(EngineState.Buffering));
    assertEquals(PlaybackStateCompat.STATE_PLAYING, router.resolveMediaSessionPlaybackState(EngineState.Playing));
    assertEquals(PlaybackStateCompat.STATE_PAUSED, router.resolveMediaSessionPlaybackState(EngineState.Paused));
    assertEquals(PlaybackStateCompat.STATE_STOPPED, router.resolveMediaSessionPlaybackState(EngineState.Idle));
  }
}
