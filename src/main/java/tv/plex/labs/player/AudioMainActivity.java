/*
 * Base React Native activity for the audio player that links platform events to the JS side. On
 * creation it builds a media session callback from the subclass's intent info, starts the cast
 * framework where allowed, and hands any launch search query to the car screen manager. While
 * resumed it forwards audio output route changes. Later search intents become JS events, and key
 * events reach the media session callback before default dispatch.
 */
package tv.plex.labs.player;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.reactnative.googlecast.GoogleCastPackage;

import tv.plex.labs.log.Logger;
import tv.plex.labs.player.auto.CarScreenManager;
import tv.plex.labs.player.mediasession.MediaSessionCallbackImpl;

public abstract class AudioMainActivity extends ReactActivity {

    private final AudioOutputManager.Listener m_audioOutputListener = info -> AudioOutputManager.SendRouteEvent((ReactApplication) getApplication(), info);

    private MediaSessionCallbackImpl m_mediaSessionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of the saved state, so the framework restores no saved view or
        // fragment state when the activity is recreated.
        super.onCreate(null);
        m_mediaSessionCallback = new MediaSessionCallbackImpl(getApplicationContext(), getIntentInfo());
        initializeCast();
        // Only a search that launches the activity goes to the car screen manager; searches
        // arriving later through onNewIntent are emitted to JS instead.
        if (isSearchAction(getIntent())) {
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            CarScreenManager.GetInstance().SetInitialQuery(query);
        }
    }

    private void initializeCast() {
        // Cast is set up only off TV devices and only when Play services report SUCCESS; any other
        // status skips it.
        boolean castAvailable = !GoogleCastPackage.IsTv(this) && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
        if (castAvailable) {
            try {
                // Called to initialize the shared cast context; if it throws, the failure is
                // logged and the activity runs without cast.
                CastContext.getSharedInstance(this);
            } catch (Exception e) {
                Logger.d("[AudioMainActivity] Couldn't load cast");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on resume and removed on pause, so route events are sent only while the
        // activity is in the foreground; removal works because the same listener field is passed
        // both times.
        AudioOutputManager.getInstance().addListener(m_audioOutputListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AudioOutputManager.getInstance().removeListener(m_audioOutputListener);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isSearchAction(intent)) {
            onPlayFromSearch(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getReactInstanceManager().onConfigurationChanged(this, newConfig);
    }

    /**
     * Is this intent one of the search intents?
     *
     * @param intent the intent to test
     * @return true if this is a search intent
     */
    private boolean isSearchAction(Intent intent) {
        String action = intent.getAction();
        // Either search action counts, and an intent with no action is never treated as a search.
        return action != null && (action.equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH) || action.equals("com.google.android.gms.actions.SEARCH_ACTION"));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The null check covers key events that arrive before onCreate builds the callback; when
        // the callback consumes an event, default dispatch is skipped.
        if (m_mediaSessionCallback != null && m_mediaSessionCallback.handleKeyEvent(event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        Logger.i("[Activity] Multi-window mode changed.");
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Simulate a Home press instead of finishing the activity.
        moveTaskToBack(true);
    }

    private void onPlayFromSearch(Intent intent) {
        String query = intent.getStringExtra(SearchManager.QUERY);

        Logger.i("[Activity] onPlayFromSearch '%s'", query);

        WritableMap data = Arguments.createMap();
        data.putString("query", query);

        sendEvent("onCarSearchAndPlayRequested", data);
    }

    private void sendEvent(String eventName, WritableMap params) {
        ReactContext reactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();

        // If the React context has not started yet, the event is dropped without retry.
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    /**
     * Supplies the intent info that onCreate passes to the media session callback.
     */
    public abstract IntentInfo getIntentInfo();
}
