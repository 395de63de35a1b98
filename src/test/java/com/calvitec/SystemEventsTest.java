/*
 * Drives system events through App commands and checks the engine state they leave in
 * Treble.state(). The events are audio focus changes, phone call states, becoming noisy, media
 * keys, notification taps, dismissal and task removal. The audio manager's shadow lets a test set
 * the answer to the next focus request and inspect what was last requested or abandoned. Every
 * test plays an item, after setting any focus answer it needs, so the engine starts out playing
 * with the service in the foreground.
 */
package com.calvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import com.obvotia.plex.treble.Treble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
  /**
   * JUnit builds a new instance for each test, so each test gets a fresh App and audio shadow.
   */
  private final App m_app = new App();
  private final ShadowAudioManager m_audio =
      shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));

  private String state() {
    return Treble.state().state;
  }

  @Test
  public void audioFocusDecidesPlayback() throws Throwable {
    m_app.play("a");
    assertTrue(m_app.last("notification", "show notification").endsWith("foreground=true"));

    m_app.run("focus LOSS");
    assertEquals("paused", state());
    m_app.run("focus GAIN");
    assertEquals("playing", state());

    // Failing the next focus request means the resume from JavaScript cannot take focus, so the
    // engine stays paused.
    m_audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
    m_app.run("call PlayerManager.pause [true]", "call PlayerManager.resume");
    assertEquals("paused", state());
  }

  @Test
  public void aDelayedFocusCountsAsGranted() throws Throwable {
    // The delayed answer is set before play so that the request play makes receives it.
    m_audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED);
    m_app.play("a");

    assertEquals("playing", state());
    assertTrue(m_app.last("notification", "show notification").endsWith("foreground=true"));
  }

  @Test
  public void aTransientLossKeepsFocusAndOnlyLeavesTheForeground() throws Throwable {
    m_app.play("a");
    String notification = m_app.last("notification", "focus LOSS_TRANSIENT", "show notification");

    assertEquals("paused", state());
    assertTrue(notification, notification.endsWith("actions=[Previous, Play, Next] foreground=false"));
    // A transient loss pauses without abandoning focus, so no abandoned request is recorded while
    // the last focus request is still held.
    assertNull(m_audio.getLastAbandonedAudioFocusRequest());
    assertTrue(m_audio.getLastAudioFocusRequest().audioFocusRequest != null);
  }

  @Test
  public void aCallPausesAndItsEndResumes() throws Throwable {
    m_app.play("a");
    m_app.run("phone RINGING");
    assertEquals("paused", state());
    m_app.run("phone IDLE");
    assertEquals("playing", state());

    // The user paused before the call, so the end of the call does not resume playback.
    m_app.run("call PlayerManager.pause [true]", "phone OFFHOOK", "phone IDLE");
    assertEquals("paused", state());
  }

  @Test
  public void becomingNoisyPauses() throws Throwable {
    m_app.play("a");
    m_app.run("noisy");

    assertEquals("paused", state());
  }

  @Test
  public void mediaButtonsAndActionsReachTheEngineAndJavaScript() throws Throwable {
    m_app.play("a");
    m_app.run("key KEYCODE_MEDIA_PAUSE");
    assertEquals("paused", state());
    m_app.run("key KEYCODE_MEDIA_PLAY_PAUSE");
    assertEquals("playing", state());
    m_app.run("tap Pause");
    assertEquals("paused", state());
    m_app.run("tap Play");
    assertEquals("playing", state());

    // Next and previous reach JavaScript as remote control events with a null payload.
    assertTrue(m_app.run("tap Next").contains("event onRemoteControlNext null"));
    assertTrue(m_app.run("key KEYCODE_MEDIA_PREVIOUS").contains("event onRemoteControlPrevious null"));

    m_app.run("key KEYCODE_MEDIA_STOP");
    assertEquals("stopped", state());
  }

  @Test
  public void dismissingTheNotificationStopsTheService() throws Throwable {
    m_app.play("a");
    List<String> out = m_app.run("dismiss", "show notification");

    assertEquals(List.of("service com.calvitec.ACTION_STOP_SERVICE", "service stopped",
        "notification none foreground=false"), out);
  }

  @Test
  public void removingTheTaskStopsEverything() throws Throwable {
    m_app.play("a");
    List<String> out = m_app.run("task-removed", "show notification");

    assertEquals("stopped", state());
    // The second output line must be the service stopping; the first line is not checked.
    assertTrue(out.toString(), out.get(1).equals("service stopped"));
    assertEquals("notification none foreground=false", out.get(out.size() - 1));
  }
}
