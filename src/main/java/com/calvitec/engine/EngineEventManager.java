/*
 * Turns raw engine state reports into listener callbacks: started, resumed, paused, and stopped
 * with a reason. Each report is first checked for a change of item identifier, which ends the old
 * item as Skipped. The new state is then mapped to at most one callback. Callbacks update
 * m_currentState, the stored identifier and the started flag, and later reports are judged against
 * those values. Buffering is dropped before any comparison, so it never becomes the current state.
 * onPlaybackCompleted sends a Completed stop directly, without going through the state comparison.
 */
package com.calvitec.engine;

import android.text.TextUtils;

import com.calvitec.log.Logger;
import com.calvitec.utils.ListenerBrain;
import com.obvotia.plex.treble.Treble;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EngineEventManager {
    private ListenerBrain<EngineListener> m_engineListeners;
    private String m_currentItemIdentifier;
    private AtomicBoolean m_playbackStarted = new AtomicBoolean(false);
    private EngineState m_currentState = EngineState.Idle;

    public EngineEventManager(ListenerBrain<EngineListener> listeners) {
        m_engineListeners = listeners;
    }

    public synchronized void onEngineStateChanged(EngineState newState, String newIdentifier) {
        // Null counts as its own value: null to "a" is new, "a" to "a" is not, and "a" to null is
        // new but is filtered out by the non-null check below.
        final boolean isNewItem = m_currentItemIdentifier == null
                ? newIdentifier != null
                : !m_currentItemIdentifier.equals(newIdentifier);
        if (isNewItem && newIdentifier != null) {
            onCurrentItemChanged();
        }
        if (newState == EngineState.Buffering) {
            // buffering is not reported to listeners
            return;
        }

        // A repeated state sends nothing, so a second Playing report while already Playing does
        // not resume again.
        if (m_currentState != newState) {
            Logger.d("[EngineEventManager] State changed from: %s -> %s, for item %s", m_currentState.name(), newState, newIdentifier);
            switch (newState) {
              case Playing:
                  // After a start, or when no identifier is given, Playing counts as a resume; the
                  // first Playing for an item counts as a start.
                  if (m_playbackStarted.get() || newIdentifier == null) {
                      onPlaybackResumed();
                  } else {
                      onPlaybackStarted(newIdentifier);
                  }
                  break;
              case Paused:
                  // A pause before any start is not reported, and m_currentState keeps its old
                  // value.
                  if (m_playbackStarted.get()) {
                      onPlaybackPaused();
                  }
                  break;
              case Idle:
                  onPlaybackStopped(StoppedReason.Completed);
                  break;
            }
        }
    }

    /**
     * Runs before the new state is handled. notifyStopped clears the identifier and the started
     * flag, so a following Playing for the new item is reported as a start, not a resume.
     */
    private void onCurrentItemChanged() {
        // don't notify skipped if idle
        if (!TextUtils.isEmpty(m_currentItemIdentifier)
            && m_currentState != EngineState.Idle)
        {
            Logger.i("[EngineEventManager] Item change detected");
            onPlaybackStopped(StoppedReason.Skipped);
        }
    }

    private void onPlaybackStarted(String newIdentifier) {
        Logger.i("[EngineEventManager] onPlaybackStarted: %s, notifying %s listeners", newIdentifier, getListeners().size());
        m_currentState = EngineState.Playing;
        // The stored identifier is read from Treble.state(), not taken from newIdentifier.
        m_currentItemIdentifier = Treble.state().identifier;
        m_playbackStarted.set(true);
        for (EngineListener listener : getListeners()) {
            listener.onPlaybackStarted();
        }
    }

    private void onPlaybackResumed() {
        Logger.i("[EngineEventManager] onPlaybackResumed, notifying %s listeners", getListeners().size());
        m_currentState = EngineState.Playing;
        for (EngineListener listener : getListeners()) {
            listener.onPlaybackResumed();
        }
    }

    private void onPlaybackPaused() {
        Logger.i("[EngineEventManager] onPlaybackPaused, notifying %s listeners", getListeners().size());
        m_currentState = EngineState.Paused;
        for (EngineListener listener : getListeners()) {
            listener.onPlaybackPaused();
        }
    }

    private void onPlaybackStopped(StoppedReason reason) {
        // Skips a second stop, for example an Idle report arriving after a Skipped stop has
        // already reset the state to Idle.
        if (m_currentState == EngineState.Idle) return;

        Logger.i("[EngineEventManager] onPlaybackStopped: (%s), notifying %s listeners", reason, getListeners().size());
        notifyStopped(reason);
    }

    private void notifyStopped(StoppedReason reason) {
        m_currentState = EngineState.Idle;
        m_currentItemIdentifier = null;
        m_playbackStarted.set(false);
        for (EngineListener listener : getListeners()) {
            listener.onPlaybackStopped(reason);
        }
    }

    /**
     * Unlike onPlaybackStopped, this has no Idle check, so listeners hear Completed even when the
     * state is already Idle.
     */
    public void onPlaybackCompleted() {
        Logger.i("[EngineEventManager] onPlaybackCompleted.");
        notifyStopped(StoppedReason.Completed);
    }

    private List<EngineListener> getListeners() {
        return m_engineListeners.getListeners();
    }
}
