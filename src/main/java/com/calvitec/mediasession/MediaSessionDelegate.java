/*
 * Owns the app's MediaSessionCompat and keeps it in step with the Treble player. The constructor
 * creates and activates the session with a CalviTecMediaSessionCallback, so transport commands and
 * media buttons end up in that callback. onHandleIntent takes intents from notification actions or
 * media buttons and sends them through the session's own transport controls, so they reach the
 * player through that same callback. updatePlaybackState reads Treble's current state and
 * publishes position, buffering and the allowed actions. getNotificationOptions and
 * getSessionToken hand out the session token for notifications, and after onDestroy
 * getSessionToken returns null.
 */
package com.calvitec.mediasession;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.session.MediaButtonReceiver;

import com.calvitec.engine.EngineState;
import com.calvitec.log.Logger;
import com.calvitec.notifications.NotificationOptions;
import com.calvitec.player.Action;
import com.obvotia.plex.treble.State;
import com.obvotia.plex.treble.Treble;

import tv.plex.labs.calvitec.R;

public class MediaSessionDelegate extends ContextWrapper {

    /**
     * One builder is reused for every update, so each call to updatePlaybackState overwrites the
     * state, buffered position and actions set by the call before it.
     */
    private final PlaybackStateCompat.Builder m_playStateBuilder = new PlaybackStateCompat.Builder();
    /**
     * Turns an EngineState into the matching PlaybackStateCompat state constant.
     */
    private final EngineStateRouter m_engineStateRouter = new EngineStateRouter();

    private MediaSessionCompat m_mediaSession;
    private MediaControllerCompat.TransportControls m_transportControls;

    public MediaSessionDelegate(Context base) {
        super(base);

        init();
    }

    /*
     *  Setup
     */

    private void init(){
        // This guard stops a second call from creating another session while one exists.
        if(m_mediaSession!=null)
            return;

        Logger.i("[MediaSessionDelegate] Initializing.");

        m_mediaSession = new MediaSessionCompat(this, getString(R.string.app_name));
        m_mediaSession.setActive(true);
        m_mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        m_mediaSession.setCallback(new CalviTecMediaSessionCallback(getApplicationContext()));
        // These transport controls come from the session's own controller, so they call into the
        // callback set just above; this is how onHandleIntent reaches the player.
        m_transportControls = m_mediaSession.getController().getTransportControls();
    }

    /*
     * Actions
     */

    public void onHandleIntent(Intent intent) {
        Logger.d("[MediaSessionDelegate] Received action: %s", intent.getAction());

        // handleIntent returns the KeyEvent only for a media-button intent that carries one, after
        // passing it to the session. Any other intent gives null and falls through to the action
        // matching below.
        if (MediaButtonReceiver.handleIntent(m_mediaSession, intent) != null)
        {
            Logger.i("[MediaSessionDelegate] Handled by MediaButtonReceiver.");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        Logger.i("[MediaSessionDelegate] Sending to transport controls.");

        // An action that matches none of these is ignored.
        if(Action.PLAY.is(action)) m_transportControls.play();
        else if(Action.PAUSE.is(action)) m_transportControls.pause();
        else if(Action.NEXT.is(action)) m_transportControls.skipToNext();
        else if(Action.PREVIOUS.is(action)) m_transportControls.skipToPrevious();
        else if(Action.STOP.is(action)) m_transportControls.stop();
    }

    public NotificationOptions getNotificationOptions(MediaMetadataCompat metaData){
        return new NotificationOptions(
                m_mediaSession.getSessionToken(),
                metaData
        );
    }

    public void updatePlaybackState(MediaMetadataCompat metaData) {
        Logger.d("[MediaSessionDelegate] Updating playback state");

        State tState = Treble.state();
        EngineState currentEngineState = EngineState.FromTrebleState(tState);
        int currentPlaybackState = m_engineStateRouter.resolveMediaSessionPlaybackState(currentEngineState);
        // Treble time is in seconds and the session wants milliseconds, so 12.5 s becomes 12500.
        long currentPosition = (long)(tState.time * 1000.0);
        // buffered is treated as a percentage of the duration in seconds: 40 percent of a 300 s
        // track gives 0.4 × 300 × 1000 = 120000 ms.
        long currentBufferedPosition = (long)(tState.buffered / 100.0 * tState.duration * 1000.0);
        // The playback rate is always reported as normal speed, whatever the engine state.
        float currentSpeed = 1;

        m_playStateBuilder.setState(
                currentPlaybackState,
                currentPosition,
                currentSpeed
        );

        m_playStateBuilder.setBufferedPosition(currentBufferedPosition);

        long actions;
        // The session offers pause while playing and play otherwise; the other four actions are
        // offered in every state.
        if (currentEngineState == EngineState.Playing)
            actions = PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SEEK_TO
                    | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        else
            actions = PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SEEK_TO
                    | PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

        m_playStateBuilder.setActions(actions);

        MediaSessionCompat currentMediaSession = m_mediaSession;
        // The session is null after onDestroy; the builder is still updated, but nothing is
        // published.
        if (currentMediaSession == null){
            return;
        }

        // Null metadata leaves the session's existing metadata in place.
        if(metaData!=null)
            currentMediaSession.setMetadata(metaData);

        try {
            // Any exception from publishing is logged and swallowed, so it never reaches the
            // caller.
            currentMediaSession.setPlaybackState(m_playStateBuilder.build());
        }
        catch(Exception e) {
            Logger.w("[MediaSessionDelegate] Ummmm...caught an exception, ignoring.");
        }
    }

    /*
     *  Cleanup
     */

    public void onDestroy() {
        if(m_mediaSession!=null) {
            // Setting the field to null after release lets updatePlaybackState and getSessionToken
            // see that the session is gone.
            m_mediaSession.release();
            m_mediaSession = null;
        }
    }

    /*
     * Getters
     */

    public MediaSessionCompat.Token getSessionToken(){
        if(m_mediaSession==null)
            return null;

        return m_mediaSession.getSessionToken();
    }
}
