package com.obvotia.plex.treble;

import com.facebook.react.bridge.ReadableMap;

/**
 * One address a media source can be reached on.
 */
public class NetworkConnection {
    public String uri;

    /**
     * Returns null for an entry without a uri, which cannot be connected to.
     */
    public static NetworkConnection From(ReadableMap map) {
        // A uri sent as null counts as missing, the same rule MediaPart.From applies to its key.
        if (map == null || !map.hasKey("uri") || map.isNull("uri")) {
            return null;
        }
        NetworkConnection connection = new NetworkConnection();
        connection.uri = map.getString("uri");
        return connection;
    }
}
