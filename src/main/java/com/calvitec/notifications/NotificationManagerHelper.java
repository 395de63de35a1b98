/*
 * Builds and posts the media playback notification shown while the player runs.
 * buildPlaybackNotification assembles previous, play/pause and next actions, each a PendingIntent
 * that starts PlayerService with an Action string. It also attaches the media session token from
 * NotificationOptions, so the system draws media controls. updatePlaybackNotification and
 * clearPlaybackNotification post and cancel that notification under one fixed id. The play/pause
 * button is chosen from the EngineState passed in, so callers rebuild the notification after each
 * state change.
 */
package com.calvitec.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import com.calvitec.MainActivity;
import com.calvitec.PlayerService;
import com.calvitec.engine.EngineListener;
import com.calvitec.engine.EngineState;
import com.calvitec.log.Logger;
import com.calvitec.player.Action;

import tv.plex.labs.calvitec.R;

public class NotificationManagerHelper extends ContextWrapper implements EngineListener {

    /**
     * Every post uses this one id, so each update replaces the previous notification and cancel
     * removes it.
     */
    public static final int NOTIFICATION_ID = 101;

    private final NotificationManager m_notificationManager;

    public NotificationManagerHelper(Context base) {
        super(base);
        m_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /*
     * Notification
     */

    public Notification buildPlaybackNotification(EngineState state, NotificationOptions notificationOptions) {
        Context context = getBaseContext();

        // Previous Action
        NotificationCompat.Action previous = createAction(
                Action.PREVIOUS,
                R.drawable.ic_skip_previous,
                R.string.action_previous
        );

        // Next Action
        NotificationCompat.Action next = createAction(
                Action.NEXT,
                R.drawable.ic_skip_next,
                R.string.action_next
        );

        // Play pause action
        NotificationCompat.Action playPause = createPlayPause(state);

        // Create notification
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "media_playback_channel");

        builder.setShowWhen(false);
        // The session token links the notification to the media session, so the system can show
        // its controls.
        builder.setStyle(getMediaStyle(notificationOptions.getSessionToken()));
        builder.setSmallIcon(R.drawable.ic_stat_plex);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // The notification is rebuilt on every update, and this keeps sound or vibration from
        // repeating after the first post.
        builder.setOnlyAlertOnce(true);
        builder.setSubText(notificationOptions.getAlbum());
        builder.setContentTitle(notificationOptions.getTitle());
        builder.setContentText(notificationOptions.getArtist());
        builder.setContentIntent(createMainActivityPendingIntent());
        // The add order fixes indices 0, 1 and 2 (previous, play/pause, next), which the compact
        // view in getMediaStyle refers to; reordering these calls changes the compact buttons.
        builder.addAction(previous);
        builder.addAction(playPause);
        builder.addAction(next);
        // Dismissing the notification sends STOP_SERVICE to PlayerService.
        builder.setDeleteIntent(createStopServicePendingIntent());

        // A recycled bitmap can no longer be drawn, so the large icon is left out in that case and
        // when the metadata has no album art.
        if (notificationOptions.getLargeIcon() != null && !notificationOptions.getLargeIcon().isRecycled()) {
            builder.setLargeIcon(notificationOptions.getLargeIcon());
        }

        return builder.build();
    }

    public void updatePlaybackNotification(Notification notification){
        // getSystemService can return null, and then posting and cancelling are skipped.
        if (m_notificationManager != null)
            m_notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void clearPlaybackNotification()
    {
        if (m_notificationManager != null)
        {
            Logger.d("[Notification] Clearing playback notification an sending stop even to service.");
            m_notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /*
     * Actions
     */

    private PendingIntent createStopServicePendingIntent() {
        // Uses the fixed request code 11. Flags 0 means an existing matching PendingIntent is
        // reused as it is.
        return PendingIntent.getService(
                this,
                11,
                new Intent(this, PlayerService.class).setAction(Action.STOP_SERVICE.action),
                0
        );
    }

    private PendingIntent createMainActivityPendingIntent()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // The request code is the clock value cast to int, so builds made at different times
        // usually get different codes.
        return PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);
    }

    private NotificationCompat.Action createPlayPause(EngineState state){
        // Shows pause while playing and play in every other state, matching the session actions
        // set in MediaSessionDelegate.
        return state == EngineState.Playing
                ? createAction(
                    Action.PAUSE,
                    R.drawable.ic_pause,
                    R.string.action_pause)
                : createAction(
                    Action.PLAY,
                    R.drawable.ic_play,
                    R.string.action_play);
    }

    private NotificationCompat.Action createAction(Action action, int iconRes, int titleRes) {
        Intent intent = new Intent(getApplicationContext(), PlayerService.class);
        intent.setAction(action.action);
        // action.id is the request code and action.action is the intent action, so each button's
        // PendingIntent delivers its own command to PlayerService.
        PendingIntent pi = PendingIntent.getService(this, action.id, intent, 0);
        return new NotificationCompat.Action(iconRes, getString(titleRes), pi);
    }

    /*
     * Style
     */

    private NotificationCompat.Style getMediaStyle(MediaSessionCompat.Token token) {
        androidx.media.app.NotificationCompat.MediaStyle style =
                new androidx.media.app.NotificationCompat.MediaStyle();
        style.setMediaSession(token);
        // These indices refer to the actions in the order buildPlaybackNotification added them.
        style.setShowActionsInCompactView(0, 1, 2);
        return style;
    }
}
