/*
 * Builds the React Native host the app and the start harness share, and prepares the app at
 * launch. The host is created once with the application and loads four packages: player, logging,
 * color extractor and visualizer. onCreate runs ApplicationUtils.initializeTreble with the log
 * file name, then creates the notification channels.
 */
package com.calvitec;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.calvitec.colorextractor.ColorExtractorPackage;
import com.calvitec.logging.LogPackage;
import com.calvitec.notifications.NotificationChannelCompat;
import com.calvitec.player.PlayerPackage;
import com.calvitec.visualizer.VisualizerPackage;

import java.util.Arrays;
import java.util.List;

import tv.plex.labs.utils.ApplicationUtils;

/**
 * The React application: registers the native modules and the visualizer view, and prepares the
 * engine and the playback notification channel at start.
 */
public class MainApplication extends Application implements ReactApplication {

  /**
   * Created once per application; getReactNativeHost hands out this same instance, so every caller
   * reaches one instance manager and one set of native modules.
   */
  private final ReactNativeHost m_reactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // Arrays.asList gives a fixed-size list, so a new package needs a new entry in this call.
      return Arrays.asList(
          new PlayerPackage(),
          new LogPackage(),
          new ColorExtractorPackage(),
          new VisualizerPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return m_reactNativeHost;
  }

  @Override
  public void onCreate() {
    // The platform's own start-up runs first, before the app's initialization and the channel
    // creation below.
    super.onCreate();
    ApplicationUtils.initializeTreble(this, "calvitec.log");
    new NotificationChannelCompat(this).createChannels();
  }
}
