/*
 * Feeds engine state changes straight into EngineEventManager and records the EngineListener
 * callbacks it makes through a ListenerBrain. The tests check which transitions count as a start,
 * resume, pause, skip or completion. The tests that expect a start enqueue the item through App
 * first.
 */
package com.calvitec.engine;

import static org.junit.Assert.assertEquals;

import com.calvitec.App;
import com.calvitec.utils.ListenerBrain;
import com.obvotia.plex.treble.Treble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineEventManagerTest {
  /**
   * Each callback appends one entry, so the list shows the events in the order they were made.
   */
  private final List<String> m_events = new ArrayList<>();
  private final EngineListener m_listener = new EngineListener() {
    @Override public void onPlaybackStarted() { m_events.add("started"); }
    @Override public void onPlaybackResumed() { m_events.add("resumed"); }
    @Override public void onPlaybackPaused() { m_events.add("paused"); }
    @Override public void onPlaybackStopped(StoppedReason reason) { m_events.add("stopped " + reason); }
  };
  private final EngineEventManager m_manager;

  public EngineEventManagerTest() {
    ListenerBrain<EngineListener> brain = new ListenerBrain<>();
    brain.addListener(m_listener);
    m_manager = new EngineEventManager(brain);
  }

  @Test
  public void newItemStartsAndBufferingIsNotReported() throws Throwable {
    new App().run(App.enqueue("a", true));
    // Buffering is not reported, and a second Playing for the same item after buffering is not a
    // second start.
    m_manager.onEngineStateChanged(EngineState.Buffering, "a");
    m_manager.onEngineStateChanged(EngineState.Playing, "a");
    m_manager.onEngineStateChanged(EngineState.Buffering, "a");
    m_manager.onEngineStateChanged(EngineState.Playing, "a");

    assertEquals(List.of("started"), m_events);
  }

  @Test
  public void pauseIsReportedOnlyAfterAStart() {
    // A pause with no prior start is dropped; Playing with no identifier counts as a resume, and
    // the pause that follows it is still dropped.
    m_manager.onEngineStateChanged(EngineState.Paused, "a");
    m_manager.onEngineStateChanged(EngineState.Playing, null);
    m_manager.onEngineStateChanged(EngineState.Paused, null);

    assertEquals(List.of("resumed"), m_events);
  }

  @Test
  public void anotherItemWhilePlayingIsASkip() throws Throwable {
    App app = new App();
    app.run(App.enqueue("a", true));
    m_manager.onEngineStateChanged(EngineState.Playing, "a");
    m_manager.onEngineStateChanged(EngineState.Paused, "a");
    app.run(App.enqueue("b", true));
    // Playing b after a is reported as a skip of a followed by a start of b; Idle for b completes
    // it, and a further Idle with no item adds nothing.
    m_manager.onEngineStateChanged(EngineState.Playing, "b");
    m_manager.onEngineStateChanged(EngineState.Idle, "b");
    m_manager.onEngineStateChanged(EngineState.Idle, null);

    assertEquals(List.of("started", "paused", "stopped Skipped", "started", "stopped Completed"), m_events);
    assertEquals("b", Treble.state().identifier);
  }

  @Test
  public void completedAlwaysNotifies() {
    // Each completion is reported, with no check against the one before.
    m_manager.onPlaybackCompleted();
    m_manager.onPlaybackCompleted();

    assertEquals(List.of("stopped Completed", "stopped Completed"), m_events);
  }
}
