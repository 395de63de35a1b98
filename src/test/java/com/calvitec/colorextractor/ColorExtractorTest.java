/*
 * Tests colour extraction from cover images served by a local HTTP server or read from files, and
 * what BitmapResolver reads from its cache. cover() builds a 4 by 4 PNG whose top row of 4 pixels
 * is rgb(200,30,30) and whose other 12 pixels are rgb(0,160,255). The analysis therefore returns
 * #00a0ff, the majority colour, before #c81e1e.
 */
package com.calvitec.colorextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calvitec.App;
import com.calvitec.utils.BitmapResolver;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ColorExtractorTest {
  /**
   * Set by serve and stopped after each test so the port is released.
   */
  private HttpServer m_server;

  @After
  public void tearDown() {
    if (m_server != null) {
      m_server.stop(0);
    }
  }

  /** Three quarters one colour, a quarter another. */
  private static byte[] cover() {
    Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.rgb(0, 160, 255));
    for (int x = 0; x < 4; x++) {
      bitmap.setPixel(x, 0, Color.rgb(200, 30, 30));
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
    return bytes.toByteArray();
  }

  private String serve(byte[] image) throws Exception {
    // Port 0 lets the system pick a free port, which is read back to build the returned base URL;
    // only /cover.png has a handler.
    m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    m_server.createContext("/cover.png", exchange -> {
      // The length is sent up front, so the response body is exactly the image bytes.
      exchange.sendResponseHeaders(200, image.length);
      exchange.getResponseBody().write(image);
      exchange.close();
    });
    m_server.start();
    return "http://127.0.0.1:" + m_server.getAddress().getPort();
  }

  @Test
  public void analyzedImageGivesItsColoursAndStaysCached() throws Throwable {
    String url = serve(cover()) + "/cover.png";
    App app = new App();

    // Replacing cover with missing gives a path that no context serves, so the second analysis
    // rejects with the module's message.
    List<String> out = app.run("call ColorExtractor.analyzeImage [\"" + url + "\"]",
        "call ColorExtractor.analyzeImage [\"" + url.replace("cover", "missing") + "\"]");

    assertEquals(List.of("resolve ColorExtractor.analyzeImage [\"#00a0ff\",\"#c81e1e\"]",
        "reject ColorExtractor.analyzeImage Sorry Couldn't extract colors."), out);
    // A successful analysis leaves the downloaded bitmap in the cache, keyed by its URL.
    assertNotNull(BitmapResolver.GetFromCache(RuntimeEnvironment.getApplication(), url));
  }

  @Test
  public void noActivityRejects() throws Exception {
    File file = File.createTempFile("cover", ".png");
    try (FileOutputStream stream = new FileOutputStream(file)) {
      stream.write(cover());
    }
    CompletableFuture<String> settled = new CompletableFuture<>();
    // A bare ReactApplicationContext has no current activity, so the module rejects even though
    // the file is readable; the future records which callback ran, waiting up to 10 seconds.
    new ColorExtractorModule(new ReactApplicationContext(RuntimeEnvironment.getApplication())).analyzeImage(
        "file://" + file, new PromiseImpl(args -> settled.complete("resolve"), args -> settled.complete("reject")));

    assertEquals("reject", settled.get(10, TimeUnit.SECONDS));
  }

  @Test
  public void onlyTheCacheOrAFileIsRead() throws Exception {
    File file = File.createTempFile("cover", ".png");
    try (FileOutputStream stream = new FileOutputStream(file)) {
      stream.write(cover());
    }
    String url = serve(cover()) + "/cover.png?never-fetched";

    // This URL was never fetched and GetFromCache does not download it, so the result is null,
    // while a file URL is decoded straight from disk.
    assertNull(BitmapResolver.GetFromCache(RuntimeEnvironment.getApplication(), url));
    assertEquals(4, BitmapResolver.GetFromCache(RuntimeEnvironment.getApplication(), "file://" + file).getWidth());
    // Get returns null for a file that does not exist.
    assertNull(BitmapResolver.Get(RuntimeEnvironment.getApplication(), "file:///no/such/cover.png"));
  }
}
