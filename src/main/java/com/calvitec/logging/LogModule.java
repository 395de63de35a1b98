/*
 * A bridge module named LogManager that passes file-logging setup and raw log lines straight to
 * Treble. Messages sent through it skip Logger's scrubbing, and the level is passed through
 * unchanged.
 */
package com.calvitec.logging;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obvotia.plex.treble.Treble;

public class LogModule extends ReactContextBaseJavaModule {

    LogModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "LogManager";
    }

    @ReactMethod
    public void initializeFileLogging(String path) {
        Treble.initializeFileLogging(path);
    }

    @ReactMethod
    public void sendLog(int level, String message) {
        Treble.sendLog(level, message);
    }
}
