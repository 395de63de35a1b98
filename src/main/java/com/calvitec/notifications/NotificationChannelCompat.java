/*
 * Creates notification channels only on platform versions that have them. On API 26 (Android O)
 * and later the constructor picks the api26 initializer; on older versions no implementation is
 * held and createChannels does nothing.
 */
package com.calvitec.notifications;

import android.content.Context;
import android.os.Build;

import com.calvitec.notifications.api26.NotificationChannelInitializerImpl;

public class NotificationChannelCompat
{
    public interface NotificationChannelInitializer
    {
        void initChannels();
    }

    /**
     * Stays null below API 26, which createChannels checks for.
     */
    private NotificationChannelInitializer m_notificationChannelImpl;

    public NotificationChannelCompat(Context context)
    {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.O)
            m_notificationChannelImpl = new NotificationChannelInitializerImpl(context);
    }

    public void createChannels()
    {
        if (m_notificationChannelImpl != null)
            m_notificationChannelImpl.initChannels();
    }
}
