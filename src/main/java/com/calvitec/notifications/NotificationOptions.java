/*
 * Carries the media session token and track metadata from MediaSessionDelegate to
 * NotificationManagerHelper. The package-private getters read album art, album, artist and title
 * from the metadata. Each one returns null when no metadata was given, so the notification builder
 * can call them without checking first.
 */
package com.calvitec.notifications;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

public class NotificationOptions {

    private final MediaSessionCompat.Token m_mediaSessionToken;
    private final MediaMetadataCompat m_metaData;

    public NotificationOptions(MediaSessionCompat.Token mediaSessionToken, MediaMetadataCompat metaData) {
        m_mediaSessionToken = mediaSessionToken;
        m_metaData = metaData;
    }

    MediaSessionCompat.Token getSessionToken() {
        return m_mediaSessionToken;
    }

    Bitmap getLargeIcon() {
        if(m_metaData==null)
            return null;

        // This bitmap becomes the notification's large icon; it is null when the metadata holds no
        // album art.
        return m_metaData.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
    }

    CharSequence getAlbum() {
        if(m_metaData==null)
            return null;

        return m_metaData.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
    }

    CharSequence getArtist() {
        if(m_metaData==null)
            return null;

        return m_metaData.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
    }

    CharSequence getTitle() {
        if(m_metaData==null)
            return null;

        return m_metaData.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }
}
