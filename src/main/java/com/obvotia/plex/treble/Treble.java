/*
 * Declares the Java side of a native library as static JNI methods with no logic of their own, so
 * each call passes its arguments straight to native code and returns what it produces. The static
 * initializer loads the library when the class is first initialized, so the first call to any
 * method here triggers the load. Most methods carry plain values, strings or arrays across the
 * boundary, while four take a bare Object whose type only the native side can check.
 */
package com.obvotia.plex.treble;

/**
 * Every member is static and there are no fields, so the class holds no Java-side state and is
 * never meant to be instantiated for use.
 */
public class Treble {

    static {
        // System.loadLibrary maps the bare name to the platform file name, libTreble.so on
        // Android, and throws UnsatisfiedLinkError if it cannot be found; that error aborts class
        // initialization, so later uses of Treble fail with NoClassDefFoundError instead of
        // retrying the load.
        System.loadLibrary("Treble");
    }

    /**
     * Unless the library registers its methods explicitly, JNI binds each native method to a
     * symbol built from the package, class and method name, so renaming or moving any declaration
     * here without matching native changes fails with UnsatisfiedLinkError on the first call; the
     * final modifiers have no effect on a native method.
     */
    public static native void setPlayerInfo(String clientIdentifier, final String platform, final String platformVersion, final String product, final String version, final String device, final String deviceName);

    /**
     * Typed as Object, so the compiler checks nothing about the argument and any mismatch can only
     * surface at run time inside native code; the same holds for the other Object parameters
     * below.
     */
    public static native void setStateChangeCallback(Object obj);

    public static native void setPreferDownloadedMedia(int pref);

    public static native void setOfflineCachePaths(String cachePath, String downloadPath);

    public static native void setCacheMaxSize(int mb);

    public static native void setCachingLimitWiFi(int mb);

    public static native void setCachingLimitCellular(int mb);

    public static native void onNetworkSwitch(int newConnectionType);

    public static native void onInterruption(boolean paused, boolean playing, boolean speaking);

    public static native State state();

    public static native void resetDevice();

    /**
     * The pixel buffer and its dimensions arrive separately, and nothing on the Java side checks
     * that the buffer length agrees with width and height.
     */
    public static native int[] extractColorsFromImage(int[] buffer, int width, int height);

    public static native void resetCache();

    public static native void cleanupCache();

    public static native long getCacheSize();

    public static native boolean assimilateOfflineMediaFile(final String srcFilepath, final String destFilepath);

    public static native void enqueue(MediaItem item, boolean play);

    public static native void remove(String guid);

    public static native void setPlayQueue(MediaSource mediaSource, String queueGroup);

    public static native String[] getQueue();

    public static native void setLooping(boolean repeat);

    public static native void enableStateChanges();

    public static native void disableStateChanges();

    public static native void enableNetworkLogging();

    public static native float setVisualizer(int width, float scale, String vertexShader, String fragmentShader, int maxPixels, boolean usesFrequencyHistory, boolean usesFrequencies, boolean usesPeaks, float alpha);

    public static native void setHighQualityVisualizers(boolean enable);

    public static native boolean tickVisualizer();

    public static native void renderVisualizer(double time, int width, int height);

    public static native void stop();

    public static native void play();

    public static native void playPause();

    public static native void pause(boolean user);

    public static native void seekTime(int msec);

    public static native void seekRelative(int msec);

    public static native void slideVolume(double volume, int msec);

    public static native void setPlaybackSpeed(float set);

    public static native void setPreamp(float db);

    public static native void setDsdGain(float db);

    public static native void setEqualizerPreamp(float db);

    /**
     * The two arrays are passed separately with no Java-side check that their lengths match.
     */
    public static native void setEqualizerValues(int[] hz, float[] db);

    public static native void setLimiter(boolean set);

    public static native void updatePalette(int[] colors);

    public static native void updateLoudness(float[] loudness);

    public static native void setAudioSessionId(int sessionId);

    public static native void setPreferredAudioImplementation(String pref);

    public static native String getPreferredAudioImplementation();

    public static native void setPreferredSampleRate(int sampleRate);

    public static native void setSourceMatchingMode(int mode);

    public static native void setSilenceCompression(boolean set);

    public static native void setMixdownToStereo(boolean set);

    public static native void setSampleRateQuality(int value);

    public static native void setPrecacheNetworkSpeed(int value);

    public static native void setDynamicBoost(boolean set);

    public static native void setCertPath(String path);

    public static native void networkInitialize();

    public static native void networkSetRequestCallbacks(Object networkCallback);

    /**
     * Headers cross as two separate arrays rather than a map, and their lengths are not compared
     * before the call.
     */
    public static native void networkFetch(int requestID, String url, String method, String[] headerKeys, String[] headerValues, int timeoutMS, String data, int maxRetries, String fileDestination, boolean retryOnFail, boolean storeDateHeader, String storageKey);

    public static native void networkCancel(int requestID);

    public static native void httpServerSetRequestCallbacks(Object networkCallback);

    public static native int httpServerStart(int port);

    public static native void httpServerStop();

    /**
     * The C-style String headerKeys[] form declares the same String[] type used elsewhere in this
     * class.
     */
    public static native boolean httpServerSendFile(int requestID, String headerKeys[], String headerValues[], String file);

    public static native boolean httpServerSendData(int requestID, String data);

    public static native void httpServerCompleteRequest(int requestID, int code, String headerKeys[], String headerValues[], String data, boolean reset);

    public static native void setConversionBitrate(int bitrateKbps);

    public static native void setTranscodeBitrateThresholdWiFi(int mbps);

    public static native void setTranscodeBitrateThresholdCellular(int mbps);

    public static native void setConversionMixdownToStereo(boolean mixdownToStereo);

    public static native void setLogCallback(Object logCallback);

    public static native void sendLog(int level, String message);

    public static native void initializeFileLogging(String logFilePath);

    public static native void setDataDirectory(String directoryPath);
}
