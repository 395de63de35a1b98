package com.calvitec.engine;

/**
 * Reason underlying playback was stopped.
 */
public enum StoppedReason {
    /**
     * Normal end of playback; also sent when the engine reports Idle.
     */
    Completed,
    Closed,
    Skipped
}
