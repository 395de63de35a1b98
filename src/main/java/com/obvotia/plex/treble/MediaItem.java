package com.obvotia.plex.treble;

/**
 * An item handed to Treble.enqueue; a NaN gain means no gain is known.
 */
public class MediaItem {
    public String identifier;
    public String key;
    public String ratingKey;
    public int duration;
    public int startOffset;
    public String startRamp;
    public String endRamp;
    /**
     * gain is a double so that NaN can mark an unknown gain; zero is a real gain.
     */
    public double gain;
    public MediaSource source;
    public MediaPart[] parts;
}
