/*
 * Exposes analyzeImage to JavaScript under the module name ColorExtractor. On a new thread it
 * resolves the image through BitmapResolver, copies every pixel into an int array and passes that
 * array to Treble for color extraction. It then resolves the promise with the colors as hex
 * strings, or rejects it when none came back.
 */
package com.calvitec.colorextractor;

import android.graphics.Bitmap;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.calvitec.utils.BitmapResolver;
import com.obvotia.plex.treble.Treble;

public class ColorExtractorModule extends ReactContextBaseJavaModule {

    ColorExtractorModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "ColorExtractor";
    }


    @ReactMethod
    public void analyzeImage(String imageUrl, Promise promise) {
        // The work runs on a plain new thread, so the bridge call returns at once, and the promise
        // is settled from that thread later.
        Runnable runnable = () -> {
            WritableNativeArray colors = new WritableNativeArray();
            if (getCurrentActivity() != null) {
                Bitmap bitmap = BitmapResolver.Get(getCurrentActivity(), imageUrl);
                extractColors(bitmap, colors);
            }

            // A missing activity, a null bitmap or an empty result all leave the array empty, and
            // each of those cases ends in rejection.
            if (colors.size() > 0) {
                promise.resolve(colors);
            } else {
                promise.reject("Sorry", "Couldn't extract colors.");
            }
        };

        new Thread(runnable).start();
    }

    private void extractColors(Bitmap image, WritableArray colors) {
        if (image == null) {
            return;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        // One ARGB int per pixel, width times height in all; the stride passed equals width, so
        // rows are packed with no gaps.
        int pixels[] = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        // extract colors
        int extractedColors[] = Treble.extractColorsFromImage(pixels, width, height);
        for (int color : extractedColors) {
            // Masking drops the alpha byte and %06x pads to six hex digits, so 0xFF0A0B0C becomes
            // "#0a0b0c".
            colors.pushString(String.format("#%06x", color & 0x00FFFFFF));
        }
    }
}
