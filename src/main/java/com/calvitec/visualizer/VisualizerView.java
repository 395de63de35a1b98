/*
 * An OpenGL ES 2 surface that draws the visualizer Treble renders, and only on request. setProgram
 * loads a Visualizer from assets on the calling thread and hands it to the renderer, which
 * installs it on the GL thread at the next frame. A timer ticking every 33 ms requests a frame
 * when a switch is pending or Treble.tickVisualizer returns true. Installing can resize the
 * surface to the scale Treble returns, and frames are skipped until onSurfaceChanged reports the
 * new size. The timer starts on resume and on each program change, and stops on pause and detach.
 */
package com.calvitec.visualizer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvotia.plex.treble.Treble;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VisualizerView extends GLSurfaceView
{
    /**
     * Name of the current program; setProgram does nothing when it is given this name again.
     */
    private String m_program;
    private Renderer m_renderer;
    /**
     * Raised by setProgram and cleared by the timer task. It forces one frame even when
     * tickVisualizer returns false, because the pending visualizer is installed only inside
     * onDrawFrame.
     */
    private final AtomicBoolean m_pendingSwitch = new AtomicBoolean(false);
    /**
     * At most one timer runs at a time, since setupDirtyTimer cancels the previous one first.
     */
    private Timer m_dirtyTimer;

    private class Renderer implements GLSurfaceView.Renderer
    {
        /**
         * Install time of the current visualizer; onDrawFrame passes the seconds since then, so
         * 1500 ms later gives 1.5.
         */
        private long m_time;
        /**
         * The window size comes from the first onSurfaceChanged only. Render size is window size
         * times m_scale: a 1080 x 1920 window at scale 0.5 renders at 540 x 960.
         */
        private int m_windowWidth, m_windowHeight, m_renderWidth, m_renderHeight, m_surfaceWidth, m_surfaceHeight;
        private float m_scale;
        /**
         * Set when a resize is posted and cleared in onSurfaceChanged; while it is set,
         * onDrawFrame draws nothing.
         */
        private boolean m_pendingSizeChange;
        /**
         * Holds the newest visualizer not yet installed, so a second set before the next frame
         * replaces the first.
         */
        private final AtomicReference<Visualizer> m_pendingVisualizer = new AtomicReference<>();

        /**
         * Called from the timer thread, not the GL thread.
         */
        public boolean tickVisualizer() {
            return Treble.tickVisualizer();
        }

        public void setVisualizer(Visualizer visualizer) {
            m_pendingVisualizer.set(visualizer);
        }

        @Override
        public void onDrawFrame(GL10 gl10)
        {
            // Installation happens here because Treble.setVisualizer needs the GL context current
            // on this thread; taking and clearing in one step keeps a visualizer set meanwhile.
            Visualizer pendingVisualizer = m_pendingVisualizer.getAndSet(null);
            if (pendingVisualizer != null) {
                installVisualizer(pendingVisualizer);
            }

            if (m_pendingSizeChange) {
                return;
            }

            double time = (System.currentTimeMillis() - m_time) / 1000.0;
            Treble.renderVisualizer(time, m_windowWidth, m_windowHeight);
        }

        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height)
        {
            Log.d(Renderer.class.getName(), String.format("Visualizer: onSurfaceChanged(%d, %d)", width, height));
            m_surfaceWidth = width;
            m_surfaceHeight = height;

            // m_windowWidth is 0 only before the first call, so the first surface size stays the
            // window size, and later sizes posted by setFixedSize do not change it.
            if (m_windowWidth == 0) {
                m_windowWidth = width;
                m_windowHeight = height;
            }

            m_pendingSizeChange = false;
        }

        private void installVisualizer(Visualizer visualizer) {
            // The window width and a fixed display scale of 1.0 are passed in, and Treble returns
            // the scale used for the render size below.
            m_scale = Treble.setVisualizer(m_windowWidth, 1.0f,
                    visualizer.vertexShader,
                    visualizer.fragmentShader,
                    visualizer.maxPixels,
                    visualizer.usesFrequencyHistory,
                    visualizer.usesFrequencies,
                    visualizer.usesPeaks,
                    visualizer.alpha);

            m_renderWidth = (int)(m_windowWidth * m_scale);
            m_renderHeight = (int)(m_windowHeight * m_scale);

            Log.d(
                    Renderer.class.getName(),
                    String.format("Visualizer: installing new visualizer at display scale %.1fx -> %.1fx, render at %d x %d", 1.0f, m_scale, m_renderWidth, m_renderHeight));

            // The surface is resized only when the render size differs from the current surface
            // size; otherwise drawing continues in the next frame.
            if (m_renderHeight != m_surfaceHeight || m_renderWidth != m_surfaceWidth) {
                Log.d(
                        Renderer.class.getName(),
                        String.format("Visualizer: Setting render size to %d x %d", m_renderWidth, m_renderHeight));
                // setFixedSize lays the view out, which only the UI thread may do.
                final int renderWidth = m_renderWidth, renderHeight = m_renderHeight;
                new Handler(Looper.getMainLooper()).post(() -> getHolder().setFixedSize(renderWidth, renderHeight));
                // Frames stop until the posted resize produces onSurfaceChanged.
                m_pendingSizeChange = true;
            }

            // The animation clock restarts, so each new visualizer's time starts near 0.
            m_time = System.currentTimeMillis();
        }

        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig)
        {
            // The fully transparent clear colour and source-alpha blending let whatever lies below
            // the surface show through the drawn output.
            gl10.glDisable(GL10.GL_DITHER);
            gl10.glClearColor(.0f, .0f, .0f, 0.0f);
            gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
            gl10.glEnable(GL10.GL_BLEND);
            gl10.glDepthFunc(GL10.GL_ALWAYS);
            gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            Log.d(Renderer.class.getName(), "Visualizer: onSurfaceCreated");
        }
    }

    public VisualizerView(Context context)
    {
        super(context);
        // RGBA with 8 bits per channel, a 16-bit depth buffer and no stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setEGLContextClientVersion(2);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        m_renderer = new Renderer();
        setRenderer(m_renderer);
        // Frames are drawn only when requestRender is called, and the dirty timer makes those
        // calls.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        Log.d(VisualizerView.class.getName(), "Visualizer: created.");
    }

    @Override
    public void onPause()
    {
        Log.d(VisualizerView.class.getName(), "Visualizer: paused.");
        // The timer is stopped before the GL thread pauses, so no render requests are made while
        // paused.
        killDirtyTimer();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        Log.d(VisualizerView.class.getName(), "Visualizer resumed.");
        super.onResume();
        // Restarted here because onPause cancelled it.
        setupDirtyTimer();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        killDirtyTimer();
        Log.d(VisualizerView.class.getName(), "Visualizer detached.");
    }

    public void setProgram(String program) {
        // A repeated name keeps the installed visualizer and its clock instead of reloading.
        if (m_program == null || !m_program.equals(program)) {
            Log.d(VisualizerView.class.getName(), String.format("Visualizer: Loading visualizer %s into surface.", program));

            // Assets are read and parsed on the calling thread before the GL thread sees the
            // result.
            Visualizer v = new VisualizerShader().loadVisualizer(getContext().getAssets(), program);

            m_program = program;
            m_renderer.setVisualizer(v);
            // The visualizer is stored before the flag is raised, so the frame the timer forces
            // finds it pending.
            m_pendingSwitch.set(true);
            // A restarted timer runs its first tick at once, with a delay of 0.
            setupDirtyTimer();
        }
    }

    void setupDirtyTimer() {
        killDirtyTimer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The flag is read and cleared in one step before tickVisualizer, so the forced
                // redraw happens once and a switch set meanwhile is kept for the next tick.
                boolean needsRedraw = m_pendingSwitch.getAndSet(false);

                // Because || short-circuits, tickVisualizer is not called on a tick that already
                // forces a redraw.
                if (needsRedraw || m_renderer.tickVisualizer()) {
                    requestRender();
                }
            }
        };
        m_dirtyTimer = new Timer();
        // A 33 ms period gives about 30 ticks per second, and java.util.Timer runs them on its own
        // background thread.
        m_dirtyTimer.schedule(task, 0, 33);
    }

    public void killDirtyTimer() {
        if (m_dirtyTimer != null) {
            // Cancelling stops future runs, but a tick already running still finishes.
            m_dirtyTimer.cancel();
            m_dirtyTimer = null;
        }
    }
}
