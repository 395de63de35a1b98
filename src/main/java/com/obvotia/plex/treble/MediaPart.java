package com.obvotia.plex.treble;

import com.facebook.react.bridge.ReadableMap;

/**
 * One playable part of an item.
 */
public class MediaPart {
    public String key;

    /**
     * Returns null for an entry without a key, which cannot be played.
     */
    public static MediaPart From(ReadableMap map) {
        // A key sent as null counts as missing, so every part built here has a key.
        if (map == null || !map.hasKey("key") || map.isNull("key")) {
            return null;
        }
        MediaPart part = new MediaPart();
        part.key = map.getString("key");
        return part;
    }
}
