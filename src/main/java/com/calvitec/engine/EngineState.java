/*
 * Engine playback states, plus a mapping from Treble's state string. Any string other than the
 * four exact lower-case names maps to Paused.
 */
package com.calvitec.engine;

import com.obvotia.plex.treble.State;

public enum EngineState {
    Buffering,
    Playing,
    Paused,
    Idle;

    public static EngineState FromTrebleState(State state)
    {
        switch(state.state) {
            case "stopped":
                return EngineState.Idle;
            case "paused":
                return EngineState.Paused;
            case "playing":
                return EngineState.Playing;
            case "buffering":
                return EngineState.Buffering;
        }
        return EngineState.Paused;
    }
}
