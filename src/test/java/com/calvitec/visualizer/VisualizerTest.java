/*
 * Runs the spectrum visualizer through the App harness and reads what reached the engine from
 * ShadowTreble.settings. It then loads shaders straight from the assets to check which options a
 * known name and an unknown name yield.
 */
package com.calvitec.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitec.App;
import com.calvitec.host.ShadowTreble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisualizerTest {

  @Test
  public void programIsLoadedOnceAndHandedToTheEngineOnTheNextFrame() throws Throwable {
    App app = new App();
    List<String> out = app.run("view VisualizerView program \"spectrum\"", "wait 200");

    // Holds the argument list of the setVisualizer call. Index 3 is the shader text, and index 4
    // equals the maxPixels of 160 that the spectrum asset gives in the next test.
    List<?> given = (List<?>) ShadowTreble.settings.get("setVisualizer");
    assertEquals(320, given.get(0));
    assertTrue(((String) given.get(3)).startsWith("precision highp float;"));
    assertEquals(160, given.get(4));
    assertTrue(out.contains("visualizer Visualizer: Setting render size to 160 x 235"));
    // The surface change must be the last line logged, after the render size is set.
    assertEquals("visualizer Visualizer: onSurfaceChanged(160, 235)", out.get(out.size() - 1));

    // Asking for the same program a second time must log nothing at all.
    assertTrue(app.run("view VisualizerView program \"spectrum\"", "wait 100").isEmpty());
  }

  @Test
  public void shaderAndOptionsComeFromTheAssetsOrStayDefault() {
    VisualizerShader shader = new VisualizerShader();
    Visualizer spectrum = shader.loadVisualizer(RuntimeEnvironment.getApplication().getAssets(), "spectrum");
    // An unknown name still returns a Visualizer, with a null fragment shader and default options:
    // alpha 0.3 and maxPixels 0.
    Visualizer unknown = shader.loadVisualizer(RuntimeEnvironment.getApplication().getAssets(), "unknown");

    assertTrue(spectrum.vertexShader.contains("gl_Position"));
    assertFalse(spectrum.fragmentShader.contains("#pragma"));
    assertTrue(spectrum.fragmentShader.contains("uniform vec2 resolution;"));
    assertTrue(spectrum.usesFrequencies);
    assertFalse(spectrum.usesPeaks);
    assertFalse(spectrum.usesFrequencyHistory);
    assertEquals(0.5f, spectrum.alpha, 0);
    assertEquals(160, spectrum.maxPixels);
    assertNull(unknown.fragmentShader);
    assertFalse(unknown.usesFrequencies);
    assertEquals(0.3f, unknown.alpha, 0);
    assertEquals(0, unknown.maxPixels);
  }
}
