/*
 * Receives media-session transport callbacks and hardware media-button events and turns them into
 * player actions. Play, pause and stop go straight to the Treble player. Next, previous and seek
 * are sent to the JavaScript side as device events through the current React context.
 * onMediaButtonEvent sends key presses to the same handlers, so a button press and a
 * transport-control call take one path. The constructor needs the application object, because
 * sendEvent later casts it to MainApplication to reach the React host.
 */
package com.calvitec.mediasession;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.calvitec.MainApplication;
import com.calvitec.log.Logger;
import com.obvotia.plex.treble.Treble;

public class CalviTecMediaSessionCallback extends MediaSessionCompat.Callback
{
    private final Application m_context;
    
    CalviTecMediaSessionCallback(Context context)
    {
        super();
        // The cast throws ClassCastException unless an Application instance is passed in;
        // MediaSessionDelegate passes getApplicationContext().
        m_context = (Application) context;
    }

    @Override
    public void onPlay() {
        super.onPlay();
        Treble.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        Treble.pause(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        Treble.stop();
    }

    private boolean sendEvent(String eventName, WritableMap params)
    {
        // When no React context exists yet, for example before the JavaScript runtime has started,
        // nothing is sent and false is returned; callers only log the result.
        ReactContext context = ((MainApplication) m_context).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        if (context == null)
            return false;

        context
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);

        return true;
    }

    @Override
    public void onSkipToNext()
    {
        // The event is sent only while the Treble queue holds at least one item; with an empty
        // queue nothing is sent. The value logged is the true or false returned by sendEvent.
        if (Treble.getQueue().length > 0)
            Logger.d("[PlayerService] Attempted to send onSkipToNext event (%s)", sendEvent("onRemoteControlNext", null));
        else
            Logger.d("[PlayerService] Already at the end of the queue!");
    }

    @Override
    public void onSkipToPrevious()
    {
        // Unlike next, this is sent whatever the queue holds.
        Logger.d("[PlayerService] Attempted to send onSkipToPrevious event (%s)", sendEvent("onRemoteControlPrevious", null));
    }

    @Override
    public void onSeekTo(long pos)
    {
        WritableMap params = new WritableNativeMap();
        // The media-session contract gives pos in milliseconds, and it is passed on unchanged as a
        // double, so 90000 reaches JavaScript as time 90000.
        params.putDouble("time", pos);
        Logger.d("[PlayerService] Attempted to send onSeekTo event (%s)", sendEvent("onRemoteControlSeekTime", params));
    }

    @Override
    public boolean onMediaButtonEvent(final Intent mediaButtonEvent) {
        Bundle extras = mediaButtonEvent.getExtras();
        // Intents with no extras, or with no KeyEvent in them, are left to the default handling.
        if (extras == null) {
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        KeyEvent ke = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
        if (ke == null) {
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        int action = ke.getAction();

        // Only key-down is acted on. Any other action skips the switch and still returns true, so
        // every key-up, whatever its code, is reported as handled.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (ke.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    this.onStop();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    this.onPlay();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Treble does the toggling; it is not chosen here from the current state.
                    Treble.playPause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    this.onSkipToNext();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    this.onSkipToPrevious();
                    break;
                default:
                    // Keys not listed above, including a lone pause key, fall back to the default
                    // handling.
                    return super.onMediaButtonEvent(mediaButtonEvent);
            }
        }

        return true;
    }
}
