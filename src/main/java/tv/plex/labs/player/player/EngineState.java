/*
 * Converts player state strings to engine states, and engine states to media session playback
 * codes; the two lookups are independent of each other.
 */
package tv.plex.labs.player.player;

import android.support.v4.media.session.PlaybackStateCompat;

public enum EngineState {
    Buffering,
    Playing,
    Paused,
    Idle;

    public static EngineState FromState(String state) {
        switch (state) {
            case "stopped":  return EngineState.Idle;
            case "buffering":   return EngineState.Buffering;
            case "playing":  return EngineState.Playing;
            case "paused":   return EngineState.Paused;
        }

        // Any string not matched above falls back to Paused, not Idle.
        return EngineState.Paused;
    }

    public static int ResolveMediaSessionPlaybackState(EngineState state) {
        switch (state) {
            // Idle becomes the stopped session state, matching how "stopped" maps to Idle above.
            case Idle: return PlaybackStateCompat.STATE_STOPPED;
            case Playing: return PlaybackStateCompat.STATE_PLAYING;
            case Paused: return PlaybackStateCompat.STATE_PAUSED;
            case Buffering: return PlaybackStateCompat.STATE_BUFFERING;
        }

        // Reached only if a new enum constant is added without a case here.
        return PlaybackStateCompat.STATE_NONE;
    }
}
