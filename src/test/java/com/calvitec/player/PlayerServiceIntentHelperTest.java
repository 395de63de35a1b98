/*
 * Checks which service action PlayerServiceIntentHelper starts for a new player state. The helper
 * runs against the Robolectric application, and each start it requests is read back from the
 * application's shadow.
 */
package com.calvitec.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.obvotia.plex.treble.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceIntentHelperTest {

  private static String actionFor(String identifier, String playerState) {
    Application app = RuntimeEnvironment.getApplication();
    State state = new State();
    state.identifier = identifier;
    state.state = playerState;
    new PlayerServiceIntentHelper(app).onNewState(state);
    // getNextStartedService takes the earliest recorded start off the shadow's list, so each call
    // reads the intent produced by its own onNewState.
    return shadowOf(app).getNextStartedService().getAction();
  }

  @Test
  public void noItemStopsTheServiceAndAnyOtherStateIsAChange() {
    assertEquals(Action.STOP_SERVICE.action, actionFor("", "playing"));
    assertEquals(Action.STOP_SERVICE.action, actionFor(null, "paused"));
    assertEquals(Action.STATE_CHANGED.action, actionFor("a", "playing"));
    assertEquals(Action.STATE_CHANGED.action, actionFor("a", "paused"));
  }
}
