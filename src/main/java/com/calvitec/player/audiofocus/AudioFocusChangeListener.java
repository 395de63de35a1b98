/*
 * Resumes or pauses playback through Treble as the system reports audio-focus changes, and keeps
 * the flag that the focus providers expose through isDucking. All three gain kinds clear the flag
 * and call Treble.play(). A transient loss sets the flag and pauses, and a permanent loss pauses
 * without touching the flag. A duck-allowed transient loss is only logged.
 */
package com.calvitec.player.audiofocus;

import android.media.AudioManager;

import com.calvitec.log.Logger;
import com.obvotia.plex.treble.Treble;

public class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener
{
    /**
     * Set only by a transient loss and cleared only by a gain, so a duck-allowed loss or a
     * permanent loss leaves it as it was.
     */
    private boolean m_isDucking = false;

    /**
     * Handle focus changes.
     */
    public void onAudioFocusChange(int focusChange)
    {
        // Any focus code without a case here is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Logger.i("[AudioFocusDelegate] Received action AUDIOFOCUS_GAIN, playing");
                m_isDucking = false;
                Treble.play();
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Logger.i("[AudioFocusDelegate] Received action AUDIOFOCUS_GAIN_TRANSIENT, playing");
                m_isDucking = false;
                Treble.play();
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Logger.i("[AudioFocusDelegate] Received action AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, playing");
                m_isDucking = false;
                Treble.play();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Logger.i("[AudioFocusDelegate] Received action AUDIOFOCUS_LOSS_TRANSIENT, pausing");
                m_isDucking = true;
                Treble.pause(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Logger.i("[AudioFocusDelegate] AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;

            // Because the flag is left alone, a transient loss followed by a permanent loss still
            // reports true until the next gain.
            case AudioManager.AUDIOFOCUS_LOSS:
                Logger.i("[AudioFocusDelegate] Received action AUDIOFOCUS_LOSS, pausing");
                Treble.pause(false);
                break;
        }
    }

    public boolean isDucking()
    {
        return m_isDucking;
    }
}
