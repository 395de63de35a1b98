package com.calvitec.visualizer;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class VisualizerShader {
    private static String g_commonShader;
    private static String g_vertexShader;

    public Visualizer loadVisualizer(AssetManager assetManager, String name) {
        Visualizer v = new Visualizer();

        if (g_vertexShader == null) {
            g_vertexShader = "attribute vec2 aPosition;\n" +
                    "\n" +
                    "void main(void) {\n" +
                    "  gl_Position = vec4(aPosition, 0., 1.);\n" +
                    "}";
        }

        v.vertexShader = g_vertexShader;

        if (g_commonShader == null) {
            g_commonShader = readAsset(assetManager, "common.glsl");
            if (g_commonShader != null) {
                // This replaces every "precision mediump" in the cached common code once, and
                // because that code is prepended, all fragment shaders built later start with high
                // precision.
                g_commonShader = g_commonShader.replace("precision mediump", "precision highp");
            }
        }

        // The path nests the name twice: the program "bars" reads bars/bars.glsl, and
        // fragmentShader stays null when that asset cannot be read.
        v.fragmentShader = readAsset(assetManager, name + "/" + name + ".glsl");
        if (v.fragmentShader != null) {
            // remove pragma lines
            v.fragmentShader = v.fragmentShader.replaceAll("#pragma .*", "");
            // prepend common shader code
            v.fragmentShader = g_commonShader + v.fragmentShader;
        }

        String json = readAsset(assetManager, name + "/" + name + ".json");

        try {
            // Any failure from here on is caught, and fields set before it keep their values. For
            // example, if "frequency" is true and "peaks" is 5, usesFrequencies becomes true,
            // getBoolean throws on peaks, and alpha and maxPixels keep their defaults.
            JSONObject config = new JSONObject(json);
            if (config.has("data")) {
                JSONObject data = config.getJSONObject("data");
                if (data.has("frequency")) {
                    v.usesFrequencies = data.getBoolean("frequency");
                }

                if (data.has("frequencyHistory")) {
                    v.usesFrequencyHistory = data.getBoolean("frequencyHistory");
                }

                if (data.has("peaks")) {
                    v.usesPeaks = data.getBoolean("peaks");
                }

                if (data.has("alpha")) {
                    // The double is narrowed to float, so 0.5 becomes 0.5f; without the key alpha
                    // stays 0.3.
                    v.alpha = (float)data.getDouble("alpha");
                }
            }

            if (config.has("options")) {
                JSONObject options = config.getJSONObject("options");
                if (options.has("pixels")) {
                    v.maxPixels = options.getInt("pixels");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Returns the whole asset as a String, or null when it cannot be opened or read.
     */
    private String readAsset(AssetManager assetManager, String path) {
        String str = null;

        try (InputStream stream = assetManager.open(path)) {
            byte[] bytes = IOUtils.toByteArray(stream);
            // The bytes are decoded with the platform default charset.
            str = new String(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }
}
