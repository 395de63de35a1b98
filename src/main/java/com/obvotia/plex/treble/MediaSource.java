package com.obvotia.plex.treble;

/**
 * The server an item or play queue comes from, with the connections it can be reached on.
 */
public class MediaSource {
    public String identifier;
    public String token;
    public String version;
    public NetworkConnection[] connections;
}
