/*
 * Checks how the player service, its notification and its media session respond to JavaScript
 * calls. Each test plays script lines through its own App and asserts on the lines they print:
 * service starts, notifications, session state and metadata. Items come from App.enqueue, so each
 * one lasts 200000 ms and has one part. nowPlaying builds the onStateChanged payload that names
 * the current item and gives the notification and metadata their text.
 */
package com.calvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitec.host.ShadowTreble;
import com.calvitec.mediasession.MediaMetadataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
  private final App m_app = new App();

  /**
   * Album Morning, artist Trio, track 2 of 5; extra is appended raw inside the object and must
   * start with a comma.
   */
  private static String nowPlaying(String id, String title, String extra) {
    return "call PlayerManager.onStateChanged [{\"id\":\"" + id + "\",\"title\":\"" + title
        + "\",\"parentTitle\":\"Morning\",\"grandparentTitle\":\"Trio\",\"index\":2,\"playQueueCount\":5" + extra + "}]";
  }

  @Test
  public void serviceFollowsTheEnginesState() throws Throwable {
    m_app.play("sf-1", "sf-2");
    m_app.run(nowPlaying("sf-1", "First", ""));
    assertEquals("notification title=First text=Trio subtext=Morning actions=[Previous, Pause, Next] foreground=true",
        m_app.last("notification", "show notification"));

    // The pause prints its state event first, then the ACTION_STATE_CHANGED start, then the paused
    // notification, whose actions now offer Play.
    List<String> paused = m_app.run("call PlayerManager.pause [true]", "show notification");
    assertTrue(paused.get(0), paused.get(0).startsWith("event onStateChanged {\"state\":\"paused\""));
    assertEquals("service com.calvitec.ACTION_STATE_CHANGED", paused.get(1));
    assertEquals("notification title=First text=Trio subtext=Morning actions=[Previous, Play, Next] foreground=false", paused.get(2));

    List<String> stopped = m_app.run("call PlayerManager.stop", "show notification");
    // stopped.get(0) is the stop's state event; the stop service start follows, and then the
    // service stops itself.
    assertEquals("service com.calvitec.ACTION_STOP_SERVICE", stopped.get(1));
    assertEquals("service stopped", stopped.get(2));
    assertEquals("notification none foreground=false", stopped.get(3));
  }

  @Test
  public void aNewItemWhilePlayingIsASkipThatKeepsTheService() throws Throwable {
    m_app.play("a");
    // Enqueueing with play set while an item plays must not stop the service: the notification
    // stays in the foreground with Pause.
    List<String> out = m_app.run(App.enqueue("b", true), "show notification");

    assertFalse(out.contains("service stopped"));
    assertTrue(out.get(out.size() - 1), out.get(out.size() - 1).endsWith("actions=[Previous, Pause, Next] foreground=true"));
  }

  @Test
  public void disabledStateChangesSendNoEvents() throws Throwable {
    m_app.play("a");
    List<String> out = m_app.run("call PlayerManager.disableStateChanges", "call PlayerManager.pause [true]");

    // After disableStateChanges a pause prints nothing at all: no event and no service start.
    assertTrue(out.toString(), out.isEmpty());
  }

  @Test
  public void nowPlayingBuildsTheSessionsMetadata() throws Throwable {
    m_app.play("np-1");
    File cover = File.createTempFile("cover", ".png");
    try (FileOutputStream stream = new FileOutputStream(cover)) {
      android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888)
          .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
    }
    m_app.run(nowPlaying("np-1", "First", ",\"thumb\":\"file://" + cover + "\""));

    assertEquals("metadata {ALBUM=Morning, ALBUM_ART=4x3, ART=null, ARTIST=Trio, DURATION=200000, MEDIA_ID=np-1,"
        + " NUM_TRACKS=5, TITLE=First, TRACK_NUMBER=2}", m_app.last("metadata", "show session"));
  }

  @Test
  public void nowPlayingIgnoresPayloadsItCannotUseAndTheSameItem() throws Throwable {
    m_app.play("np-2");
    m_app.run(nowPlaying("np-2", "Second", ""));
    Object built = MediaMetadataManager.GetInstance().getCurrentMetadata();

    m_app.run("call PlayerManager.onStateChanged [{\"title\":\"No id\"}]",
        "call PlayerManager.onStateChanged [{\"id\":\"np-3\",\"title\":\"\",\"parentTitle\":\"\"}]",
        nowPlaying("np-2", "Second", ""));

    // Reference equality proves that the payload without an id, the one with empty titles and the
    // repeat of the current item built no new metadata.
    assertTrue(built == MediaMetadataManager.GetInstance().getCurrentMetadata());
  }

  @Test
  public void sessionPlaybackStateFollowsTheEngine() throws Throwable {
    m_app.play("ps-1");
    m_app.run(nowPlaying("ps-1", "Session", ""));
    // 40 percent of the 200000 ms duration gives the expected buffered position of 80000.
    ShadowTreble.buffered = 40;
    m_app.run("call PlayerManager.seekTime [12500]");
    assertEquals("session state=playing position=12500 buffered=80000 actions=[PAUSE, SKIP_TO_PREVIOUS, SKIP_TO_NEXT,"
        + " SEEK_TO, PLAY_PAUSE]", m_app.last("session", "show session"));

    assertEquals("session state=paused position=12500 buffered=80000 actions=[PLAY, SKIP_TO_PREVIOUS, SKIP_TO_NEXT,"
        + " SEEK_TO, PLAY_PAUSE]", m_app.last("session", "call PlayerManager.pause [true]", "show session"));
  }

  @Test
  public void noCurrentItemStopsTheService() throws Throwable {
    m_app.play();
    // With nothing enqueued, getState starts no service.
    assertNull(m_app.last("service", "call PlayerManager.getState"));
    List<String> out = m_app.run(App.enqueue("a", true), "call PlayerManager.remove [\"a\"]");

    // Removing the current item starts the stop action, which the service-stopped line then
    // follows.
    assertEquals("service com.calvitec.ACTION_STOP_SERVICE", out.get(out.size() - 2));
  }
}
