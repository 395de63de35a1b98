// Stand-in for the system's media session service (stubs/, see README): under Robolectric a
// MediaController never reaches its MediaSession. This shadow keeps each session's callback and
// metadata by its token, so that ShadowControllerLink and ShadowTransportLink can pass a
// controller's commands and media buttons to the session, as the system does.
package com.calvitec.host;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

@Implements(MediaSession.class)
public class ShadowSessionLink extends ShadowMediaSession {
  private static final Map<MediaSession.Token, ShadowSessionLink> g_sessions = new ConcurrentHashMap<>();

  @RealObject private MediaSession m_session;
  private MediaSession.Callback m_callback;
  private Handler m_handler;
  MediaMetadata m_metadata;

  @Resetter
  public static void resetLinks() {
    g_sessions.clear();
  }

  static ShadowSessionLink of(MediaSession.Token token) {
    return g_sessions.get(token);
  }

  @ForType(MediaSession.class)
  interface MediaSessionDirect {
    @Direct
    void setCallback(MediaSession.Callback callback, Handler handler);
  }

  @Implementation
  protected void setCallback(MediaSession.Callback callback, Handler handler) {
    Reflector.reflector(MediaSessionDirect.class, m_session).setCallback(callback, handler);
    m_callback = callback;
    // Without a handler the callback runs on the main looper; Android uses the calling thread's
    // looper.
    m_handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    g_sessions.put(m_session.getSessionToken(), this);
  }

  @Implementation
  protected void setMetadata(MediaMetadata metadata) {
    m_metadata = metadata;
  }

  @Implementation
  protected void release() {
    g_sessions.remove(m_session.getSessionToken());
  }

  /** Runs the command on the session's callback, on the session's handler. */
  void send(Consumer<MediaSession.Callback> command) {
    if (m_callback != null) {
      m_handler.post(() -> command.accept(m_callback));
    }
  }
}
