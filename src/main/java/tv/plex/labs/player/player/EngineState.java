package tv.plex.labs.player.player;

public enum EngineState {
    Buffering,
    Playing,
    Paused,
    Idle;

    /**
     * Maps engine state strings to EngineState; any string not listed, including an unknown one,
     * falls back to Paused. A null state throws from the switch.
     */
    public static EngineState FromState(String state) {
        switch (state) {
            case "stopped":  return EngineState.Idle;
            case "buffering":   return EngineState.Buffering;
            case "playing":  return EngineState.Playing;
            case "paused":   return EngineState.Paused;
        }

        return EngineState.Paused;
    }

    // Values are the media session playback state codes (none, stopped, paused, playing, buffering).
    public static int ResolveMediaSessionPlaybackState(EngineState state) {
        switch (state) {
            case Idle: return 1;
            case Playing: return 3;
            case Paused: return 2;
            case Buffering: return 6;
        }

        // Reached only if a new enum constant is added without a case here; 0 is the "none" code.
        return 0;
    }
}
