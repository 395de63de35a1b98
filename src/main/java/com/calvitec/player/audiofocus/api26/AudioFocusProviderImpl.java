/*
 * Requests and abandons audio focus through the API 26 AudioFocusRequest calls. The constructor
 * builds one request for media music playback with full gain and delayed gain allowed, and that
 * request routes changes to a single AudioFocusChangeListener. The same request object is passed
 * to both request and abandon, which is how the system pairs them. isDucking reads the listener's
 * flag.
 */
package com.calvitec.player.audiofocus.api26;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.calvitec.log.Logger;
import com.calvitec.player.audiofocus.AudioFocusChangeListener;
import com.calvitec.player.audiofocus.AudioFocusCompat;

@TargetApi(Build.VERSION_CODES.O)
public class AudioFocusProviderImpl extends ContextWrapper implements AudioFocusCompat.AudioFocusProvider
{
    private AudioManager m_audioManager;
    private AudioFocusChangeListener m_focusChangeListener;
    private AudioFocusRequest m_audioFocusRequest;

    public AudioFocusProviderImpl(Context base)
    {
        super(base);
        m_audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        init();
    }

    private void init()
    {
        AudioAttributes playbackAttr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        m_focusChangeListener = new AudioFocusChangeListener();

        // Because delayed gain is accepted, requestFocus can return AUDIOFOCUS_REQUEST_DELAYED,
        // and focus then arrives later as an AUDIOFOCUS_GAIN callback that starts playback in the
        // listener.
        m_audioFocusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttr)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(m_focusChangeListener)
                        .build();
    }

    @Override
    public int requestFocus()
    {
        // When getSystemService gave no AudioManager, no request is made and 0 is returned, the
        // same value the older provider uses for not granted.
        if (m_audioManager != null) {
            Logger.d("[AudioFocus][API26] Audio focus requested.");
            // The raw result is passed back, so a delayed code can reach callers here but never
            // from the older provider.
            return m_audioManager.requestAudioFocus(m_audioFocusRequest);
        } else {
            Logger.d("[AudioFocus][API26] Audio focus request failed.");
            return 0;
        }
    }

    @Override
    public int abandonFocus()
    {
        if (m_audioManager != null) {
            Logger.d("[AudioFocus][API26] Attempting to abandon audio focus.");
            return m_audioManager.abandonAudioFocusRequest(m_audioFocusRequest);
        } else {
            Logger.d("[AudioFocus][API26] Audio focus request failed.");
            return 0;
        }
    }

    @Override
    public boolean isDucking()
    {
        // Reports false while no listener exists instead of throwing.
        return (m_focusChangeListener != null && m_focusChangeListener.isDucking());
    }
}
