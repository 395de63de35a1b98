// Stand-in for React Native (stubs/, see README): the real react-android needs its native bridge
// and cannot run on a JVM. Only the members this program calls, with the behaviour they rely on.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Holds the application's single ReactInstanceManager, made on first use from its packages.
 */
public abstract class ReactNativeHost {
  private final Application m_application;
  private ReactInstanceManager m_reactInstanceManager;

  protected ReactNativeHost(Application application) {
    m_application = application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (m_reactInstanceManager == null) {
      m_reactInstanceManager = new ReactInstanceManager(m_application, getPackages());
    }
    return m_reactInstanceManager;
  }

  protected abstract List<ReactPackage> getPackages();
}
