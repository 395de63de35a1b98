package com.calvitec.visualizer;

/**
 * Values parsed from a visualizer's JSON config; the defaults apply when a key is missing.
 */
public class Visualizer {
    String vertexShader;
    public String fragmentShader;
    /**
     * 0 when the config gives no "pixels" option.
     */
    public int maxPixels = 0;
    boolean usesFrequencyHistory = false;
    boolean usesFrequencies = false;
    boolean usesPeaks = false;
    float alpha = 0.3f;
}
