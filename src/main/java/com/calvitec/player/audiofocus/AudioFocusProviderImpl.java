/*
 * Requests and abandons audio focus through the AudioManager calls used below API 26. One listener
 * instance is passed to both calls, so the system can pair the abandon with the earlier request.
 * isDucking reads that listener's flag.
 */
package com.calvitec.player.audiofocus;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;

import com.calvitec.log.Logger;

public class AudioFocusProviderImpl extends ContextWrapper implements AudioFocusCompat.AudioFocusProvider
{
    private final AudioManager m_audioManager;
    /**
     * Created once per provider and reused, because the abandon call identifies the request by
     * this same listener object.
     */
    private final AudioFocusChangeListener m_audioFocusChangeListener = new AudioFocusChangeListener();

    public AudioFocusProviderImpl(Context base)
    {
        super(base);
        m_audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public int requestFocus()
    {
        int res = m_audioManager.requestAudioFocus(m_audioFocusChangeListener,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Any result other than granted is returned as 0, so callers see either the granted code
        // or 0.
        if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.d("[AudioFocus][Old] Audio focus obtained, happy listening!");
            return res;
        } else {
            Logger.d("[AudioFocus][Old] Audio focus not obtained");
            return 0;
        }
    }

    @Override
    public int abandonFocus()
    {
        Logger.d("[AudioFocus][Old] Requesting abandonition of audio focus.");
        // The system's result is returned unchanged, unlike requestFocus.
        return m_audioManager.abandonAudioFocus(m_audioFocusChangeListener);
    }

    @Override
    public boolean isDucking()
    {
        return m_audioFocusChangeListener.isDucking();
    }
}
