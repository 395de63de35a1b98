// Stand-in for the GL host (stubs/, see README): the JVM has no GL context, so this shadow of
// GLSurfaceView starts no GL thread. It gives the renderer the frames the system would, on the
// main looper: a surface sized as the display, then as any fixed size the view asks for. Nothing is
// drawn, so onSurfaceCreated, which needs a GL context, is never called.
package com.calvitec.host;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLView extends ShadowGLSurfaceView {
  private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
  private GLSurfaceView.Renderer m_renderer;
  private boolean m_hasSurface;

  private final SurfaceHolder m_holder = new ShadowSurfaceView.FakeSurfaceHolder() {
    @Override
    public void setFixedSize(int width, int height) {
      m_mainHandler.post(() -> m_renderer.onSurfaceChanged(null, width, height));
    }
  };

  @Implementation
  protected void setRenderer(GLSurfaceView.Renderer renderer) {
    m_renderer = renderer;
  }

  /**
   * Ignored: frames come only from requestRender, even where Android would render continuously.
   */
  @Implementation
  protected void setRenderMode(int renderMode) {
  }

  @Implementation
  protected SurfaceHolder getHolder() {
    return m_holder;
  }

  @Implementation
  protected void requestRender() {
    m_mainHandler.post(() -> {
      if (!m_hasSurface) {
        m_hasSurface = true;
        m_renderer.onSurfaceChanged(null,
            Resources.getSystem().getDisplayMetrics().widthPixels,
            Resources.getSystem().getDisplayMetrics().heightPixels);
      }
      m_renderer.onDrawFrame(null);
    });
  }
}
