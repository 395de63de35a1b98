/*
 * Turns each player state into a start request for PlayerService. An empty track identifier sends
 * STOP_SERVICE. A playing state sends STATE_CHANGED as a foreground start, and any other state
 * sends STATE_CHANGED as a plain start.
 */
package com.calvitec.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.calvitec.PlayerService;
import com.obvotia.plex.treble.State;

public class PlayerServiceIntentHelper extends ContextWrapper {

    public PlayerServiceIntentHelper(Context base) {
        super(base);
    }

    public void onNewState(State state) {
        // Checked first, so a missing track stops the service whatever the playback state is.
        if (TextUtils.isEmpty(state.identifier)) {
            startService(createBaseIntent(Action.STOP_SERVICE.action));
            return;
        }
        if ("playing".equals(state.state)) {
            // From Android 8.0 a foreground start is needed to start the service while the app is
            // in the background.
            startForegroundCompat(createBaseIntent(Action.STATE_CHANGED.action));
        } else {
            startService(createBaseIntent(Action.STATE_CHANGED.action));
        }
    }

    private Intent createBaseIntent(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        // A null or empty action leaves the intent without an action.
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        return intent;
    }

    private void startForegroundCompat(Intent intent) {
        // startForegroundService exists only from API 26, so older devices use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }
}
