package com.obvotia.plex.treble;

/**
 * One snapshot of the player, as Treble.state() returns it; time, duration and buffered are in
 * seconds, buffered in percent of the duration.
 */
public class State {
    public String state;
    public String identifier;
    public double time;
    public double duration;
    public double volume;
    /**
     * For example, 40 percent buffered of a 200 s duration means 80 s are buffered.
     */
    public double buffered;
    public double rate;
    public boolean dynamicBoost;
    public boolean silenceCompression;
    public boolean transcoding;
    public String codec;
    public double bitrate;
}
