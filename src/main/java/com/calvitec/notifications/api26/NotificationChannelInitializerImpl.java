/*
 * Registers one notification channel for media playback on Android 8.0 and later, with its title
 * and description read from string resources. The constructor fetches the system notification
 * manager once, and initChannels builds the channel and hands it to that manager.
 */
package com.calvitec.notifications.api26;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.calvitec.notifications.NotificationChannelCompat;

import tv.plex.labs.calvitec.R;

@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannelInitializerImpl extends ContextWrapper implements NotificationChannelCompat.NotificationChannelInitializer {

    /**
     * Looked up once in the constructor and may be null, which initChannels checks before use.
     */
    private final NotificationManager m_notificationManager;

    public NotificationChannelInitializerImpl(Context base) {
        super(base);
        m_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void initChannels() {

        final String channelName = getString(R.string.notification_channel_title);
        // IMPORTANCE_LOW lets notifications in this channel appear without making a sound.
        final NotificationChannel channel = new NotificationChannel("media_playback_channel", channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(getString(R.string.notification_channel_description));
        channel.setShowBadge(false);
        // VISIBILITY_PUBLIC shows the full notification content on the lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // Creating a channel whose id already exists keeps the user's settings, so repeated calls
        // are harmless.
        if (null != m_notificationManager) {
            m_notificationManager.createNotificationChannel(channel);
        }

    }

}
