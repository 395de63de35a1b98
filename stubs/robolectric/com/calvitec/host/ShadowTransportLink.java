// Stand-in for the system's media session service (stubs/, see ShadowSessionLink): a controller's
// transport commands reach its session's callback.
package com.calvitec.host;

import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

@Implements(MediaController.TransportControls.class)
public class ShadowTransportLink {
  @RealObject private MediaController.TransportControls m_controls;

  private void send(Consumer<MediaSession.Callback> command) {
    MediaController controller = ReflectionHelpers.getField(m_controls, "this$0");
    ShadowSessionLink session = ShadowSessionLink.of(controller.getSessionToken());
    if (session != null) {
      session.send(command);
    }
  }

  @Implementation protected void play() { send(MediaSession.Callback::onPlay); }
  @Implementation protected void pause() { send(MediaSession.Callback::onPause); }
  @Implementation protected void stop() { send(MediaSession.Callback::onStop); }
  @Implementation protected void skipToNext() { send(MediaSession.Callback::onSkipToNext); }
  @Implementation protected void skipToPrevious() { send(MediaSession.Callback::onSkipToPrevious); }
  @Implementation protected void seekTo(long pos) { send(callback -> callback.onSeekTo(pos)); }
}
