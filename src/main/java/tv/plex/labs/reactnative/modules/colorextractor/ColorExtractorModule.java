/*
 * Exposes a React Native method that reads a cached bitmap for a file path, passes its pixels to
 * Treble for a palette, and resolves a promise with the colors as hex strings. Each call does this
 * work on a new background thread.
 */
package tv.plex.labs.reactnative.modules.colorextractor;

import android.graphics.Bitmap;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.obvotia.plex.treble.Treble;

import com.calvitec.utils.BitmapResolver;

public class ColorExtractorModule extends ReactContextBaseJavaModule {
    ColorExtractorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void analyzeImage(final String uri, final Promise promise) {
        // The promise is settled once, from this thread. It is rejected when there is no current
        // activity, no cached bitmap, or no colors came back.
        Runnable run = () -> {
            WritableNativeArray palette = new WritableNativeArray();

            if (getCurrentActivity() != null) {
                Bitmap bitmap = BitmapResolver.GetFromCache(getCurrentActivity(), "file://" + uri);

                extractColors(bitmap, palette);
            }

            if (palette.size() > 0) {
                promise.resolve(palette);
            } else {
                promise.reject("Sorry", "Couldn't extract colors.");
            }
        };

        new Thread(run).start();
    }

    private void extractColors(Bitmap bitmap, WritableArray colors) {
        if (bitmap == null) {
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one ARGB int per pixel, width × height entries, filled row by row with a stride of
        // width.
        int[] pixels = new int[width * height];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] extractedColors = Treble.extractColorsFromImage(pixels, width, height);

        for (int color: extractedColors) {
            // The alpha byte is masked off, so 0xFF1A2B3C becomes "#1a2b3c", always six lowercase
            // hex digits.
            colors.pushString(String.format("#%06x", 0xFFFFFF & color));
        }
    }

    @Override
    public String getName() {
        return "ColorExtractor";
    }
}
