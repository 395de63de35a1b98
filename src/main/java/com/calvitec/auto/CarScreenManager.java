/*
 * Serves car-screen browse requests from one cached CarScreen that the JavaScript side fills
 * through setScreen. A root request with a non-empty cache is answered at once. Any other request
 * clears the cache, emits a screen request, detaches the result and polls on a background thread
 * until a screen with the wanted key appears or about five seconds pass. getRoot also requests the
 * root screen and refuses the connection while no items are cached.
 */
package com.calvitec.auto;

import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.facebook.react.bridge.ReadableMap;
import com.calvitec.BackgroundHandler;
import com.calvitec.EventHelper;
import com.calvitec.MainApplication;
import com.calvitec.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class CarScreenManager {
  private static CarScreenManager m_Instance;
  private BackgroundHandler m_backgroundHandler;
  private volatile CarScreen m_screen;

  /**
   * Both values are milliseconds, as passed to Thread.sleep.
   */
  private static final long WAIT_TIMEOUT = 5000;
  private static final long WAIT_INTERVAL = 200;

  private CarScreenManager() {
    this.m_backgroundHandler = new BackgroundHandler("CarScreenManager");
  }

  private void waitForScreen(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result, String key) {
    m_backgroundHandler.run(() -> {
      CarScreen carScreen = fetchScreen(key);
      if (carScreen == null) {
        // On timeout or interrupt the detached result gets an error, so the browser is not left
        // waiting.
        result.sendError(null);
      } else {
        result.sendResult(carScreen.createMediaItems());
      }
    });
  }

  // Polls until the screen for this key has been set or the timeout expires.
  private CarScreen fetchScreen(String key) {
    Logger.i("[CarScreenManager] Waiting for screen %s", key);
    CarScreen carScreen = screenFor(key);
    long waitTime = 0;
    // At WAIT_INTERVAL 200 and WAIT_TIMEOUT 5000 this polls at most 25 times, about 5 seconds; a
    // late screen for another key is passed over.
    while (carScreen == null && waitTime < WAIT_TIMEOUT) {
      try {
        Thread.sleep(WAIT_INTERVAL);
      } catch (InterruptedException e) {
        Logger.i("[CarScreenManager] Failed to fetch screen %s. Interrupted", key);
        e.printStackTrace();
        return null;
      }
      waitTime += WAIT_INTERVAL;
      carScreen = screenFor(key);
    }
    if (waitTime >= WAIT_TIMEOUT && carScreen == null) {
      Logger.i("[CarScreenManager] Failed to fetch screen %s. Timeout", key);
    } else {
      Logger.i("[CarScreenManager] Successfully fetched screen %s.", key);
    }
    return carScreen;
  }

  private CarScreen screenFor(String key) {
    // The volatile field is read once, so the null check and the id comparison see the same
    // screen.
    CarScreen carScreen = m_screen;
    return carScreen != null && carScreen.id().equals(key) ? carScreen : null;
  }

  public void onLoad(MainApplication application, String key,
      MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
    CarScreen carScreen = m_screen;
    Logger.i("[CarScreenManager] Navigate to: %s; carScreen: %s", key, carScreen);
    if (CarScreenHelper.IsRoot(carScreen, key)) {
      result.sendResult(carScreen.createMediaItems());
    } else {
      // Clearing first means only a screen set after this point can satisfy the poll for this key.
      m_screen = null;
      Logger.i("[CarScreen] Loading screen with key: %s.", key);
      EventHelper.RequestCarScreen(application, CarScreenHelper.CreateParams(key));
      // detach tells the browser service that the answer comes later; the background task then
      // sends the result or the error.
      result.detach();
      waitForScreen(result, key);
    }
  }

  public MediaBrowserServiceCompat.BrowserRoot getRoot(MainApplication application) {
    CarScreen carScreen = m_screen;
    List<CarScreenItem> items = carScreen != null
      ? carScreen.items() : new ArrayList<>();

    if (items.isEmpty()) {
      Logger.i("[CarScreen] Getting root.");
      EventHelper.RequestCarScreen(application, CarScreenHelper.CreateParams(""));
      // A null root refuses the client's connection; a later connection succeeds once a screen
      // with items has been set.
      return null;
    }

    return new MediaBrowserServiceCompat.BrowserRoot(ROOT_KEY, null);
  }

  public synchronized void setScreen(ReadableMap screen) {
    CarScreen carScreen = CarScreenHelper.CreateFrom(screen);
    Logger.d("[CarScreenManager] Put screen: %s", carScreen);
    if (carScreen != null) {
      m_screen = carScreen;
    }
  }

  public static CarScreenManager GetInstance() {
    if (m_Instance == null) {
      m_Instance = new CarScreenManager();
    }
    return m_Instance;
  }

  static final String ROOT_KEY = "root";
}
