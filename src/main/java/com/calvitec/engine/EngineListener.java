package com.calvitec.engine;

/**
 * Playback transition callbacks; every method defaults to a no-op, so implementers override only
 * what they need.
 */
public interface EngineListener {
    default void onPlaybackStarted() {}
    default void onPlaybackResumed() {}
    default void onPlaybackPaused() {}
    default void onPlaybackStopped(StoppedReason reason) {}
}
