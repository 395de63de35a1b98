package com.calvitec.player.audiofocus;

import android.content.Context;
import android.os.Build;

import com.calvitec.log.Logger;

/**
 * Hides the focus API split behind one provider, chosen once at construction.
 */
public class AudioFocusCompat
{
    /**
     * An interface defining the AudioFocusProvider. This is provided so that
     * the new AudioFocusRequest API and the old audioManager.requestAudioFocus
     * API will both be supported. This is a shared interface between the
     * alternative implementations.
     */
    public interface AudioFocusProvider
    {
        /**
         * Returns the provider's result code; 0 means the request failed or no manager was
         * available.
         */
        int requestFocus();
        int abandonFocus();
        boolean isDucking();
    }

    /**
     * An instance of whichever AudioFocusProvider was able to be initialized.
     */
    private final AudioFocusProvider m_audioFocusProvider;

    /**
     * Picks the focus provider matching the running API level.
     *
     * @param context A valid {@link Context}
     */
    public AudioFocusCompat(Context context)
    {
        m_audioFocusProvider = initFocusProvider(context);
    }

    private AudioFocusProvider initFocusProvider(Context context)
    {
        // API 26 introduced AudioFocusRequest, so older devices fall back to the listener-based
        // calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new com.calvitec.player.audiofocus.api26.AudioFocusProviderImpl(context);
        } else {
            return new AudioFocusProviderImpl(context);
        }
    }

    /**
     * Request audio focus and return the success response value.
     *
     * @return int
     */
    public int requestAudioFocus()
    {
        // The raw code is passed through so callers can tell granted from delayed or failed.
        int result = m_audioFocusProvider.requestFocus();
        Logger.d("[AudioFocus] Requested Audio Focus, success:(%s)", result);

        return result;
    }

    /**
     * Abandon audio focus and return the success response value.
     *
     * @return int
     */
    public int abandonAudioFocus()
    {
        int result = m_audioFocusProvider.abandonFocus();
        Logger.d("[AudioFocus] Abandoned Audio Focus, success:(%s)", result);

        return result;
    }

    public boolean isDucking()
    {
        return m_audioFocusProvider.isDucking();
    }
}
