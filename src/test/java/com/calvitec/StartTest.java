/*
 * Checks that after an item is enqueued and resumed, a getState call from JavaScript resolves with
 * the engine playing and reporting the enqueued identifier.
 */
package com.calvitec;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void startedAppReportsTheEnginesStateToJavaScript() throws Throwable {
    String state = new App().last("resolve", App.enqueue("track-1", false),
        "call PlayerManager.resume", "call PlayerManager.getState");

    assertTrue(state, state.startsWith("resolve PlayerManager.getState {\"state\":\"playing\",\"identifier\":\"track-1\""));
  }
}
