/*
 * A GLSurfaceView that draws a Treble visualizer only on request. setProgram loads shaders on the
 * caller's thread and passes them to the renderer through an atomic slot, which the GL thread
 * installs on its next frame. A timer runs every 33 ms and requests a frame when a switch is
 * pending or tickVisualizer returns true. Installing may resize the surface, and frames are
 * skipped until onSurfaceChanged reports the new size.
 */
package tv.plex.labs.visualizer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvitec.visualizer.Visualizer;
import com.obvotia.plex.treble.Treble;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VisualizerView extends GLSurfaceView {
    private VisualizerView.Renderer m_renderer;
    private Timer m_dirtyTimer;
    /**
     * Set by setProgram and cleared by the timer, so the first tick after a switch draws even if
     * Treble reports nothing new.
     */
    private final AtomicBoolean m_pendingSwitch = new AtomicBoolean(false);
    /**
     * Name of the loaded program, used to skip reloading the same one.
     */
    private String m_program;

    private class Renderer implements GLSurfaceView.Renderer {
        private int m_surfaceWidth;
        private int m_surfaceHeight;
        /**
         * Size of the first surface seen, set only while still zero. Later surface changes,
         * including those caused by setFixedSize, leave it alone, so the scale applies to that
         * first size.
         */
        private int m_windowWidth;
        private int m_windowHeight;
        private int m_renderWidth;
        private int m_renderHeight;
        private float m_scale;
        private long m_time;
        private final AtomicReference<Visualizer> m_pendingVisualizer = new AtomicReference<>();
        /**
         * Used only on the GL thread. It is set when a resize is requested and cleared by
         * onSurfaceChanged.
         */
        private boolean m_pendingSizeChange;

        public void setVisualizer(Visualizer visualizer) {
            m_pendingVisualizer.set(visualizer);
        }

        @Override

        public void onDrawFrame(GL10 gl) {
            // Installed on the GL thread, since Treble's setVisualizer needs the GL context
            // current; taken and cleared in one step, so a visualizer set meanwhile waits for the
            // next frame.
            Visualizer pendingVisualizer = m_pendingVisualizer.getAndSet(null);
            if (pendingVisualizer != null) {
                installVisualizer(pendingVisualizer);
            }

            // Skips drawing while the resized surface is awaited, so no frame is drawn at the old
            // size.
            if (m_pendingSizeChange) {
                return;
            }

            // Time is given in seconds since the current visualizer was installed; for example,
            // 2500 ms gives 2.5.
            Treble.renderVisualizer((System.currentTimeMillis() - m_time)/1000.0, m_windowWidth, m_windowHeight);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.d(this.getClass().getName(), String.format("Visualizer: onSurfaceChanged(%d, %d)", width, height));

            m_surfaceWidth = width;
            m_surfaceHeight = height;

            if (m_windowWidth == 0) {
                m_windowWidth = width;
                m_windowHeight = height;
            }

            m_pendingSizeChange = false;
        }

        private void installVisualizer(Visualizer visualizer) {
            float realScale = 1;

            // Treble returns the scale to render at. With a 1920 × 1080 window and a scale of 0.5,
            // the render size is 960 × 540.
            m_scale = Treble.setVisualizer(m_windowWidth, realScale, visualizer.vertexShader, visualizer.fragmentShader, visualizer.maxPixels, visualizer.usesFrequencyHistory, visualizer.usesFrequencies, visualizer.usesPeaks, visualizer.alpha);
            m_renderWidth = (int)(m_windowWidth * m_scale);
            m_renderHeight = (int)(m_windowHeight * m_scale);

            Log.d(this.getClass().getName(), String.format("Visualizer: installing new visualizer at display scale %.1fx -> %.1fx, render at %d x %d", realScale, m_scale, m_renderWidth, m_renderHeight));

            // A resize is requested only when that size differs from the current surface. An
            // unchanged size renders on the same frame.
            if (m_renderHeight != m_surfaceHeight || m_renderWidth != m_surfaceWidth) {
                Log.d(this.getClass().getName(), String.format("Visualizer: Setting render size to %d x %d", m_renderWidth, m_renderHeight));

                // setFixedSize lays the view out, which only the UI thread may do.
                final int renderWidth = m_renderWidth, renderHeight = m_renderHeight;
                new Handler(Looper.getMainLooper()).post(() -> getHolder().setFixedSize(renderWidth, renderHeight));

                m_pendingSizeChange = true;
            }

            m_time = System.currentTimeMillis();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            gl.glDisable(GL10.GL_DITHER);
            gl.glClearColor(0.f, 0.f, 0.f, 0.f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            gl.glEnable(GL10.GL_BLEND);
            gl.glDepthFunc(GLES30.GL_ALWAYS);
            gl.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);

            Log.d(this.getClass().getName(), "Visualizer: onSurfaceCreated");
        }

        public boolean tickVisualizer() {
            return Treble.tickVisualizer();
        }
    }

    public VisualizerView(Context context) {
        super(context);

        // Requests an OpenGL ES 2 context with 8-bit RGBA, a 16-bit depth buffer and no stencil,
        // drawn above other windows.
        setEGLContextClientVersion(2);
        setEGLConfigChooser( 8, 8, 8, 8, 16, 0 );
        setZOrderOnTop(true);

        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().setFormat(PixelFormat.RGBA_8888);

        m_renderer = new Renderer();

        setRenderer(m_renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        Log.d(this.getClass().getName(), "Visualizer: created.");
    }

    /**
     * The timer is stopped before the GL thread pauses, and onResume starts it again after the GL
     * thread resumes.
     */
    public void onPause() {
        Log.d(this.getClass().getName(), "Visualizer: paused.");

        killDirtyTimer();

        super.onPause();
    }

    public void onResume() {
        Log.d(this.getClass().getName(), "Visualizer resumed.");
        super.onResume();

        setupDirtyTimer();
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        killDirtyTimer();

        Log.d(this.getClass().getName(), "Visualizer detached.");
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Any configuration change, such as rotation, hides the view.
        setVisibility(GONE);
    }

    public void setProgram(String program) {
        // Loads only when the name changes; passing the current name again does nothing.
        if (m_program == null || !m_program.equals(program)) {
            Log.d(this.getClass().getName(), String.format("Visualizer: Loading visualizer %s into surface.", program));

            VisualizerShader shader = new VisualizerShader();
            Visualizer visualizer = shader.loadVisualizer(getContext().getAssets(), program);

            m_program = program;

            m_renderer.setVisualizer(visualizer);

            m_pendingSwitch.set(true);

            setupDirtyTimer();
        }
    }

    void setupDirtyTimer() {
        // Cancels any running timer first, so only one timer drives renders at a time.
        killDirtyTimer();

        TimerTask task = new TimerTask() {
            public void run() {
                // Renders when a switch is pending or Treble reports the visualizer changed since
                // the last tick; the switch flag is read and cleared in one step.
                if (m_pendingSwitch.getAndSet(false) || m_renderer.tickVisualizer()) {
                    requestRender();
                }
            }
        };

        m_dirtyTimer = new Timer();
        // Starts at once and repeats every 33 ms, about 30 ticks a second, each on the timer's own
        // thread.
        m_dirtyTimer.schedule(task, 0, 33);
    }

    public void killDirtyTimer() {
        if (m_dirtyTimer == null) {
            return;
        }

        m_dirtyTimer.cancel();
        m_dirtyTimer = null;
    }
}
