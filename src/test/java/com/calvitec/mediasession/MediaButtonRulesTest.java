/*
 * Calls CalviTecMediaSessionCallback directly to check which media button intents it consumes and
 * acts on, and how skip and seek requests reach JavaScript.
 */
package com.calvitec.mediasession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.calvitec.App;
import com.obvotia.plex.treble.Treble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonRulesTest {
  private final App m_app = new App();
  private final CalviTecMediaSessionCallback m_callback = new CalviTecMediaSessionCallback(RuntimeEnvironment.getApplication());

  private static Intent button(int action, int keyCode) {
    return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
  }

  @Test
  public void onlyHandledKeysAreConsumedAndOnlyOnKeyDownActed() throws Throwable {
    m_app.run(App.enqueue("a", false));

    // An intent with no key event, or with a key that is not a media key, is not consumed.
    assertFalse(m_callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)));
    assertFalse(m_callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra("other", 1)));
    assertFalse(m_callback.onMediaButtonEvent(button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    // A key up on a media key is consumed but does nothing, so the engine stays stopped until the
    // matching key down.
    assertTrue(m_callback.onMediaButtonEvent(button(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY)));
    assertEquals("stopped", Treble.state().state);
    assertTrue(m_callback.onMediaButtonEvent(button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
    assertEquals("playing", Treble.state().state);
  }

  @Test
  public void nextNeedsAQueueAndASeekIsSentWithItsTime() throws Throwable {
    // With nothing queued, skip to next emits nothing, while the seek is passed on with its time
    // in milliseconds.
    m_callback.onSkipToNext();
    m_callback.onSeekTo(42000);
    m_app.run(App.enqueue("a", false));
    m_callback.onSkipToNext();

    // The seek event comes before the enqueue's resolve because it was emitted first, and only the
    // second skip produces a next event.
    assertEquals(java.util.List.of("event onRemoteControlSeekTime {\"time\":42000}", "resolve PlayerManager.enqueue null",
        "event onRemoteControlNext null"), m_app.printed());
  }
}
