/*
 * Runs posted tasks on one background HandlerThread, created and started on the first run call
 * rather than at construction. The lock keeps thread creation and posting to one caller at a time.
 */
package com.calvitec;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandler {

  private final String m_name;
  private final Object m_lock = new Object();
  private Handler m_handler;
  private HandlerThread m_thread;

  public BackgroundHandler(String name) {
    // The thread name is the given name behind a fixed prefix and a dot.
    m_name = String.format("Plex.%s", name);
  }

  public boolean run(Runnable runnable) {
    synchronized (m_lock) {
      return getHandler().post(runnable);
    }
  }

  // Lazily starts the background thread on first use.
  private Handler getHandler()
  {
    if (m_thread == null || m_handler == null) {
      m_thread = new HandlerThread(m_name);
      m_thread.start();
      m_handler = new Handler(m_thread.getLooper());
    }

    return m_handler;
  }

}
