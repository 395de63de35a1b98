/*
 * Defines a fixed set of player commands. Each pairs a numeric id with an intent action string
 * built from a shared package prefix. The is method tests an incoming action string against one of
 * them.
 */
package com.calvitec.player;

import com.calvitec.CalviTec;

public class Action {

    public final static Action PLAY = new Action(0, CalviTec.PACKAGE_PREFIX + "ACTION_PLAY");
    public final static Action PAUSE = new Action(1, CalviTec.PACKAGE_PREFIX + "ACTION_PAUSE");
    public final static Action NEXT = new Action(2, CalviTec.PACKAGE_PREFIX + "ACTION_NEXT");
    public final static Action PREVIOUS = new Action(3, CalviTec.PACKAGE_PREFIX + "ACTION_PREVIOUS");
    public final static Action STOP = new Action(4, CalviTec.PACKAGE_PREFIX + "ACTION_STOP");
    public final static Action STATE_CHANGED = new Action(5, CalviTec.PACKAGE_PREFIX + "ACTION_STATE_CHANGED");
    public final static Action STOP_SERVICE = new Action(6, CalviTec.PACKAGE_PREFIX + "ACTION_STOP_SERVICE");

    public final int id;
    /**
     * Full action string, for example the package prefix followed by "ACTION_PLAY"; intents are
     * matched on this value, not on id.
     */
    public final String action;

    public Action(int id, String action) {
        this.id = id;
        this.action = action;
    }

    /**
     * equals is called on the stored string, so a null argument returns false instead of throwing.
     */
    public boolean is(String action) {
        return this.action.equals(action);
    }

}
