/*
 * Holds one visualizer's shader sources and the options read from its JSON config; a field keeps
 * its default here when its key is absent.
 */
package com.calvitec.visualizer;

public class Visualizer {
    public String vertexShader;
    public String fragmentShader;
    public int maxPixels = 0;
    public boolean usesFrequencyHistory = false;
    public boolean usesFrequencies = false;
    public boolean usesPeaks = false;
    public float alpha = 0.3f;
}
