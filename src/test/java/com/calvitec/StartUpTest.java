/*
 * Checks what building an App sets up before any command. It covers the engine's log file, data
 * directory and certificate path, its audio preferences read back from ShadowTreble.settings, the
 * playback notification channel, and the system bar styling in light and dark mode.
 */
package com.calvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitec.host.ShadowTreble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

  @Test
  public void applicationPreparesTheEngineAndTheChannel() throws Throwable {
    App app = new App();
    File cache = RuntimeEnvironment.getApplication().getCacheDir();

    // The log file sits in a logs directory beside the cache directory, whose path is made by
    // replacing the word cache in the cache path; the file name calvitec.log is fixed.
    assertEquals(new File(cache.getPath().replace("cache", "logs"), "calvitec.log"), ShadowTreble.logFile);
    assertEquals(cache.getAbsolutePath(), ShadowTreble.settings.get("setDataDirectory"));
    assertEquals(new File(cache, "cacert.pem").getAbsolutePath(), ShadowTreble.settings.get("setCertPath"));
    // The certificate must exist on disk as a real file, not only be configured as a path.
    assertTrue(new File((String) ShadowTreble.settings.get("setCertPath")).isFile());
    assertEquals(44100, ShadowTreble.settings.get("setPreferredSampleRate"));
    assertEquals("opensl", ShadowTreble.settings.get("setPreferredAudioImplementation"));
    // Importance 2 is NotificationManager.IMPORTANCE_LOW.
    assertEquals("channel id=media_playback_channel name=Playback description=Shows what is playing, with its controls importance=2",
        app.last("channel", "show channels"));
    assertEquals("bars status=#00000000 navigation=#00000000 flags=[LAYOUT_STABLE, LAYOUT_HIDE_NAVIGATION,"
        + " LIGHT_STATUS_BAR, LIGHT_NAVIGATION_BAR]", app.last("bars", "show bars"));
  }

  @Test
  @Config(qualifiers = "night")
  public void darkModeLeavesOutTheLightBarFlags() throws Throwable {
    String bars = new App().last("bars", "show bars");

    assertTrue(bars, bars.endsWith("flags=[LAYOUT_STABLE, LAYOUT_HIDE_NAVIGATION]"));
  }
}
