// Stand-in for the system's media session service (stubs/, see ShadowSessionLink): a controller's
// media buttons reach its session's callback, and its metadata is the session's.
package com.calvitec.host;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;

@Implements(MediaController.class)
public class ShadowControllerLink extends ShadowMediaController {
  @RealObject private MediaController m_controller;

  @Implementation
  protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
    ShadowSessionLink session = ShadowSessionLink.of(m_controller.getSessionToken());
    if (session == null) {
      return false;
    }
    // Any key event is passed on; Android rejects null and non-media keys.
    session.send(callback -> callback.onMediaButtonEvent(
        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent)));
    return true;
  }

  @Implementation
  protected MediaMetadata getMetadata() {
    ShadowSessionLink session = ShadowSessionLink.of(m_controller.getSessionToken());
    return session != null ? session.m_metadata : super.getMetadata();
  }
}
