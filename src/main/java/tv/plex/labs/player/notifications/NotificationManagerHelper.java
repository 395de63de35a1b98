/*
 * Builds and posts the media playback notification on the "media_playback_channel" channel.
 * buildPlaybackNotification assembles transport buttons whose PendingIntents start the player
 * service with an action string. It adds skip buttons when the metadata asks for them and attaches
 * a MediaStyle tied to the session token. updatePlaybackNotification posts the result and
 * clearPlaybackNotification removes it; both use id 101, so they must keep sharing it. The
 * compact-view indices in getMediaStyle depend on the order in which the actions are added.
 */
package tv.plex.labs.player.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import com.obvotia.commonandroid.R;

import tv.plex.labs.log.Logger;
import tv.plex.labs.player.IntentInfo;
import tv.plex.labs.player.PlayerService;
import tv.plex.labs.player.mediasession.Metadata;
import tv.plex.labs.player.player.Action;

public class NotificationManagerHelper extends ContextWrapper {
    private final NotificationManager m_notificationManager;
    private final IntentInfo m_intentInfo;

    public NotificationManagerHelper(Context base, IntentInfo intentInfo) {
        super(base);
        m_intentInfo = intentInfo;
        // The manager is fetched once from the wrapped context; the post and cancel methods do
        // nothing when it is null.
        m_notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Produces a placeholder on the same channel with only the small icon and a starting title,
     * with no actions and no media style.
     */
    public Notification buildHeadsetNotification(Context context) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "media_playback_channel")
                        .setSmallIcon(R.drawable.ic_stat_name);
        builder.setContentTitle(getString(R.string.notification_player_starting));
        builder.setCategory(NotificationCompat.CATEGORY_TRANSPORT).setPriority(NotificationCompat.PRIORITY_LOW);
        return builder.build();
    }

    public Notification buildPlaybackNotification(String state, NotificationOptions options) {
        Context context = getBaseContext();

        NotificationCompat.Action previous =
                createAction(Action.PREVIOUS, R.drawable.ic_skip_previous, R.string.action_previous);
        NotificationCompat.Action next = createAction(Action.NEXT, R.drawable.ic_skip_next, R.string.action_next);
        NotificationCompat.Action skipBackward =
                createAction(Action.SKIP_BACKWARD, R.drawable.ic_skip_backward, R.string.action_previous);
        NotificationCompat.Action skipForward =
                createAction(Action.SKIP_FORWARD, R.drawable.ic_skip_forward, R.string.action_next);
        NotificationCompat.Action playPause = createPlayPause(state);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "media_playback_channel");
        builder.setShowWhen(false)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSubText(options.getAlbum())
                .setContentTitle(options.getTitle())
                .setContentText(options.getArtist())
                .setContentIntent(createMainActivityPendingIntent());

        // A null player state gives the plain three-button layout with no skip actions.
        Metadata ps = options.getPlayerState();
        boolean shouldShowSkipActions = (ps != null) && (ps.showSkipMusic() || ps.typePrefersSkipActions() || ps.isLongFormAudio());
        if (shouldShowSkipActions) {
            builder.addAction(skipBackward);
        }
        // With skip actions the order is skipBackward(0), previous(1), playPause(2), next(3),
        // skipForward(4); without them it is previous(0), playPause(1), next(2). getMediaStyle's
        // indices rely on exactly these positions.
        builder.addAction(previous).addAction(playPause).addAction(next);
        if (shouldShowSkipActions) {
            builder.addAction(skipForward);
        }
        builder.setDeleteIntent(createStopServicePendingIntent());

        MediaSessionCompat.Token token = options.getSessionToken();
        if (token != null) builder.setStyle(getMediaStyle(token, ps));
        // A recycled bitmap cannot be drawn, so it is left out, as is a missing one.
        if (options.getLargeIcon() != null && !options.getLargeIcon().isRecycled()) {
            builder.setLargeIcon(options.getLargeIcon());
        }

        return builder.build();
    }

    public void updatePlaybackNotification(Notification notification) {
        if (m_notificationManager != null) {
            m_notificationManager.notify(101, notification);
        }
    }

    public void clearPlaybackNotification() {
        if (m_notificationManager != null) {
            Logger.d("[Notification] Clearing playback notification.");
            m_notificationManager.cancel(101);
        }
    }

    private PendingIntent createStopServicePendingIntent() {
        Intent intent = new Intent(getApplicationContext(), PlayerService.class);
        intent.setAction(Action.NOTIFICATION_DELETED.action);
        // Unlike createAction, this targets PlayerService.class directly instead of the class from
        // IntentInfo, and it uses a fixed request code of 11.
        return PendingIntent.getService(this, 11,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createMainActivityPendingIntent() {
        Intent intent = new Intent(this, m_intentInfo.getMainActivityClass());
        // The request code is the current time truncated to an int, so successive builds usually
        // get a different code and a separate PendingIntent.
        return PendingIntent
                .getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Only a state equal to "playing", ignoring case, shows pause; anything else, including null,
     * shows play.
     */
    private NotificationCompat.Action createPlayPause(String state) {
        if ("playing".equalsIgnoreCase(state)) {
            return createAction(Action.PAUSE, R.drawable.ic_pause, R.string.action_pause);
        }
        return createAction(Action.PLAY, R.drawable.ic_play, R.string.action_play);
    }

    private NotificationCompat.Action createAction(Action button, int iconId, int titleId) {
        Intent intent = new Intent(getApplicationContext(), m_intentInfo.getPlayerService());
        intent.setAction(button.action);
        // The request code is the action's own id. The intent's action string, button.action, is
        // what sets one button's intent apart from another's.
        PendingIntent pendingIntent =
                PendingIntent.getService(this, button.id,
                        intent,
                        PendingIntent.FLAG_MUTABLE);
        return new NotificationCompat.Action(iconId, getString(titleId), pendingIntent);
    }

    private NotificationCompat.Style getMediaStyle(MediaSessionCompat.Token token, Metadata ps) {
        boolean prefersSubset = ps != null && ps.typePrefersSkipActions();
        boolean showSkipMusic = ps != null && (ps.showSkipMusic() || ps.isLongFormAudio());
        // For example, a chapter sets prefersSubset and, through shouldShowSkipActions, also gets
        // five actions, so {0,2,4} shows skip back, play/pause and skip forward. Long-form audio
        // also has five actions, and {1,2,3} shows previous, play/pause and next. Otherwise there
        // are three actions and {0,1,2} shows them all; prefersSubset wins when both conditions
        // hold.
        int[] indices = prefersSubset ? new int[]{0, 2, 4} : (showSkipMusic ? new int[]{1, 2, 3} : new int[]{0, 1, 2});
        return new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(token)
                .setShowActionsInCompactView(indices);
    }
}
