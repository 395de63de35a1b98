/*
 * Builds a Visualizer from a named asset folder with three parts: a fixed vertex shader, a
 * fragment shader made by prefixing a shared common GLSL file to the visualizer's own GLSL, and
 * flags read from its JSON config. The vertex and common shader strings are static, so they are
 * built once and reused by every instance.
 */
package tv.plex.labs.visualizer;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import com.calvitec.visualizer.Visualizer;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class VisualizerShader {
    private static String g_vertexShader = null;
    private static String g_commonShader = null;

    public Visualizer loadVisualizer(AssetManager assets, String visualizerName) {
        Visualizer visualizer = new Visualizer();

        if (g_vertexShader == null) {
            g_vertexShader = "attribute vec2 aPosition;\n\nvoid main(void) {\n  gl_Position = vec4(aPosition, 0., 1.);\n}";
        }

        visualizer.vertexShader = g_vertexShader;

        if (g_commonShader == null) {
            // Stays null if the read fails, so the next call tries again.
            g_commonShader = readAsset(assets, "common.glsl");

            if (g_commonShader != null) {
                g_commonShader = g_commonShader.replace("precision mediump", "precision highp");
            }
        }

        // Assets are looked up as "<name>/<name>.glsl" and "<name>/<name>.json" inside the asset
        // manager.
        visualizer.fragmentShader = readAsset(assets, visualizerName + "/" + visualizerName + ".glsl");

        if (visualizer.fragmentShader != null) {
            visualizer.fragmentShader = visualizer.fragmentShader.replaceAll("#pragma .*", "");
            visualizer.fragmentShader = g_commonShader + visualizer.fragmentShader;
        }

        String configuration = readAsset(assets, visualizerName + "/" + visualizerName + ".json");

        // Any failure, including a missing or malformed JSON file, is printed and leaves the
        // remaining fields as the Visualizer already had them. Keys absent from the file also
        // leave their fields unchanged.
        try {
            JSONObject config = new JSONObject(configuration);
            JSONObject data, options;

            if (config.has("data")) {
                data = config.getJSONObject("data");

                if (data.has("frequency")) {
                    visualizer.usesFrequencies = data.getBoolean("frequency");
                }

                if (data.has("frequencyHistory")) {
                    visualizer.usesFrequencyHistory = data.getBoolean("frequencyHistory");
                }

                if (data.has("peaks")) {
                    visualizer.usesPeaks = data.getBoolean("peaks");
                }

                if (data.has("alpha")) {
                    visualizer.alpha = (float)data.getDouble("alpha");
                }
            }

            if (config.has("options")) {
                options = config.getJSONObject("options");

                if (options.has("pixels")) {
                    visualizer.maxPixels = options.getInt("pixels");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return visualizer;
    }

    private String readAsset(AssetManager assets, String assetPath) {
        try (InputStream inputStream = assets.open(assetPath)) {

            // The bytes are decoded with the platform default charset.
            return new String(IOUtils.toByteArray(inputStream));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
