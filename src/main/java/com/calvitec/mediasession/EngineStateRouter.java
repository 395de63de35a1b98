/*
 * Maps each EngineState to its PlaybackStateCompat constant, with Idle mapped to STATE_STOPPED.
 * Every current constant has a case, so the STATE_NONE default is never returned for them.
 */
package com.calvitec.mediasession;

import android.support.v4.media.session.PlaybackStateCompat;

import com.calvitec.engine.EngineState;

class EngineStateRouter {
  int resolveMediaSessionPlaybackState(EngineState engineState) {
    int mediaSessionPlaybackState = PlaybackStateCompat.STATE_NONE;
    switch (engineState) {
      case Buffering:
        mediaSessionPlaybackState = PlaybackStateCompat.STATE_BUFFERING;
        break;
      case Paused:
        mediaSessionPlaybackState = PlaybackStateCompat.STATE_PAUSED;
        break;
      case Playing:
        mediaSessionPlaybackState = PlaybackStateCompat.STATE_PLAYING;
        break;
      case Idle:
        mediaSessionPlaybackState = PlaybackStateCompat.STATE_STOPPED;
        break;
    }
    return mediaSessionPlaybackState;
  }
}
