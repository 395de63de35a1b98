/*
 * Drives the audio focus and phone call listeners by hand with platform constants and checks the
 * state each one leaves. For the focus listener that state is its ducking flag, and for the call
 * listener it is Treble's player state.
 */
package com.calvitec.player.audiofocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.calvitec.App;
import com.calvitec.CalviTecPhoneStateListener;
import com.obvotia.plex.treble.Treble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusRulesTest {

  @Test
  public void duckingLastsFromATransientLossToTheNextGain() {
    AudioFocusChangeListener listener = new AudioFocusChangeListener();
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    // A can-duck loss alone leaves the flag off. The flag is read only after both the transient
    // and the full loss, and a transient may-duck gain clears it again.
    assertFalse(listener.isDucking());
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    assertTrue(listener.isDucking());
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    assertFalse(listener.isDucking());
  }

  @Test
  public void aSecondCallStateKeepsTheMemoryOfThePause() throws Throwable {
    new App().run(App.enqueue("a", true));
    CalviTecPhoneStateListener listener = new CalviTecPhoneStateListener();
    listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
    // Ringing after off-hook must not overwrite the remembered pause, so the later move to idle
    // still brings the state back to playing.
    listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
    assertEquals("paused", Treble.state().state);
    listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
    assertEquals("playing", Treble.state().state);
  }
}
