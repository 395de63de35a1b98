/*
 * Exposes the Treble audio engine to JavaScript as the React Native module "PlayerManager". Most
 * bridge methods pass their arguments straight to a static Treble call. enqueue and setPlayQueue
 * first convert JS arrays into MediaSource, NetworkConnection and MediaPart objects.
 * enableStateChangeCallbacks hands this module to Treble. sendStateChangedEvent emits an
 * "onStateChanged" JS event and passes the engine state to PlayerServiceIntentHelper, which drives
 * the playback service. m_previousState is the only mutable field and is used to detect state
 * transitions.
 */
package com.calvitec.player;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.calvitec.auto.CarScreenManager;
import com.calvitec.log.Logger;
import com.calvitec.mediasession.MediaMetadataManager;
import com.obvotia.plex.treble.MediaItem;
import com.obvotia.plex.treble.MediaPart;
import com.obvotia.plex.treble.MediaSource;
import com.obvotia.plex.treble.NetworkConnection;
import com.obvotia.plex.treble.State;
import com.obvotia.plex.treble.Treble;

import java.util.ArrayList;
import java.util.List;

public class PlayerModule extends ReactContextBaseJavaModule {

    /**
     * Starts as "paused", so a first reported state of "paused" counts as no change and sends
     * nothing to the service.
     */
    private String m_previousState = "paused";
    private final PlayerServiceIntentHelper m_serviceIntentHelper;

    PlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        m_serviceIntentHelper = new PlayerServiceIntentHelper(getReactApplicationContext());
    }

    @Override
    public String getName() {
        // JS reaches this module under this name, so renaming it breaks every JS caller.
        return "PlayerManager";
    }

    @ReactMethod
    public void setPlayerInfo(final ReadableMap playerInfo, Promise promise) {

        // Each missing key becomes null, so JS may send only part of the player info.
        String clientIdentifier = playerInfo.hasKey("clientIdentifier") ? playerInfo.getString("clientIdentifier") : null;
        String platform = playerInfo.hasKey("platform") ? playerInfo.getString("platform") : null;
        String platformVersion = playerInfo.hasKey("platformVersion") ? playerInfo.getString("platformVersion") : null;
        String product = playerInfo.hasKey("product") ? playerInfo.getString("product") : null;
        String version = playerInfo.hasKey("version") ? playerInfo.getString("version") : null;
        String device = playerInfo.hasKey("device") ? playerInfo.getString("device") : null;
        String deviceName = playerInfo.hasKey("deviceName") ? playerInfo.getString("deviceName") : null;

        Treble.setPlayerInfo(
            clientIdentifier,
            platform,
            platformVersion,
            product,
            version,
            device,
            deviceName
        );

        // Resolves only after Treble.setPlayerInfo returns, so JS can await it before issuing
        // calls that depend on it.
        promise.resolve(null);

    }

    @ReactMethod
    public void setEqualizerValues(final ReadableArray bands, final ReadableArray values) {

        // Both arrays are copied into primitive arrays in index order. Values arrive as doubles
        // and are narrowed to float.
        int[] bandsTmp = new int[bands.size()];
        for (int i = 0; i < bands.size(); i++) {
            bandsTmp[i] = bands.getInt(i);
        }
        float[] valuesTmp = new float[values.size()];
        for (int i = 0; i < values.size(); i++) {
            valuesTmp[i] = (float)values.getDouble(i);
        }

        Treble.setEqualizerValues(bandsTmp, valuesTmp);

    }

    /**
     * This and the setters that follow forward the JS number unchanged; units and ranges are
     * whatever Treble accepts.
     */
    @ReactMethod
    public void setTranscodeBitrateThresholdWiFi(final int value) {
        Treble.setTranscodeBitrateThresholdWiFi(value);
    }

    @ReactMethod
    public void setTranscodeBitrateThresholdCellular(final int value) {
        Treble.setTranscodeBitrateThresholdCellular(value);
    }

    @ReactMethod
    public void setCachingLimitWiFi(final int value) {
        Treble.setCachingLimitWiFi(value);
    }

    @ReactMethod
    public void setCachingLimitCellular(final int value) {
        Treble.setCachingLimitCellular(value);
    }

    @ReactMethod
    public void setPreamp(float value) {
        Treble.setPreamp(value);
    }

    @ReactMethod
    public void setLimiter(boolean value) {
        Treble.setLimiter(value);
    }

    @ReactMethod
    public void setVolume(float value) {
    }

    @ReactMethod
    public void setConversionBitrate(int value) {
        Treble.setConversionBitrate(value);
    }

    @ReactMethod
    public void clearCache(final Promise promise) {
        // The promise resolves after Treble.resetCache returns, so an awaiting caller knows the
        // reset is done.
        Treble.resetCache();
        promise.resolve(null);
    }

    @ReactMethod
    public void setOfflineMediaPath(String path) {
    }

    /**
     * The int parameter caps the size at 2147483647 bytes.
     */
    @ReactMethod
    public void setCacheMaxSize(int sizeInBytes) {
        Treble.setCacheMaxSize(sizeInBytes);
    }

    @ReactMethod
    public void enableStateChangeCallbacks() {
        // Registers this module instance with Treble as its callback receiver. enableStateChanges
        // and disableStateChanges below are separate calls.
        Treble.setStateChangeCallback(this);
    }

    @ReactMethod
    public void enableStateChanges() {
        Treble.enableStateChanges();
    }

    @ReactMethod
    public void disableStateChanges() {
        Treble.disableStateChanges();
    }

    @ReactMethod
    public void enableNetworkLogging() {
        Treble.enableNetworkLogging();
    }

    @ReactMethod
    public void getState(Promise promise) {

        // Reads a snapshot of the engine state and copies it into the same keys that
        // sendStateChangedEvent emits, so JS can handle both the same way.
        State state = Treble.state();

        WritableMap map = Arguments.createMap();
        map.putString("state", state.state);
        map.putString("identifier", state.identifier);
        map.putDouble("time", state.time);
        map.putDouble("duration", state.duration);
        map.putDouble("volume", state.volume);
        map.putDouble("buffered", state.buffered);
        map.putDouble("rate", state.rate);
        map.putBoolean("dynamicBoost", state.dynamicBoost);
        map.putBoolean("silenceCompression", state.silenceCompression);
        map.putBoolean("transcoding", state.transcoding);
        map.putString("codec", state.codec);
        // A bridge map has no long type, so bitrate is narrowed to int.
        map.putInt("bitrate", (int) state.bitrate);

        promise.resolve(map);

    }

    @ReactMethod
    public void enqueue(final String identifier,
                        final String key,
                        final String ratingKey,
                        final double gain,
                        final int duration,
                        final String startRamp,
                        final String endRamp,
                        final int startOffset,
                        final boolean next,
                        final String sourceToken,
                        final String sourceIdentifier,
                        final String sourceVersion,
                        final ReadableArray sourceConnections,
                        final ReadableArray mediaParts,
                        final Promise promise)
    {

        final MediaItem mediaItem = new MediaItem();
        mediaItem.identifier = identifier;
        mediaItem.key = key;
        mediaItem.ratingKey = ratingKey;
        mediaItem.duration = duration;
        mediaItem.startOffset = startOffset;
        mediaItem.startRamp = startRamp;
        mediaItem.endRamp = endRamp;
        // Values below -1000 act as a sentinel and become NaN. For example, -10000 becomes NaN,
        // while -12.5 is kept as is.
        if (gain < -1000) {
            mediaItem.gain = Double.NaN;
        }
        else {
            mediaItem.gain = gain;
        }
        mediaItem.source = buildMediaSource(sourceIdentifier, sourceVersion, sourceToken, sourceConnections);
        List<MediaPart> mediaPartsArray = new ArrayList<>();
        // Entries for which MediaPart.From returns null are skipped, so parts holds only non-null
        // entries and may be empty.
        for(int i = 0; i < mediaParts.size(); i++) {
            MediaPart part = MediaPart.From(mediaParts.getMap(i));
            if (part != null) {
                mediaPartsArray.add(part);
            }
        }
        mediaItem.parts = mediaPartsArray.toArray(new MediaPart[0]);

        // The MediaItem is built on the calling bridge thread, and only the Treble call moves off
        // it. Each enqueue starts a new thread, so two rapid enqueues have no guaranteed order.
        // The promise resolves after Treble.enqueue returns.
        Runnable runnable = () -> {
            Treble.enqueue(mediaItem, next);
            promise.resolve(null);
        };

        // Run the enqueue on its own thread.
        new Thread(runnable).start();

    }

    @ReactMethod
    public void setPlayQueue(final String identifier,
                             final String version,
                             final String containerKey,
                             final String token,
                             final ReadableArray connections) {
        // Reuses buildMediaSource, so connections are filtered the same way as in enqueue. No
        // promise is involved, so JS gets no completion signal.
        Treble.setPlayQueue(
            buildMediaSource(identifier, version, token, connections),
            containerKey);
    }

    @ReactMethod
    public void remove(final String key) {
        Treble.remove(key);
    }

    /**
     * Shared by enqueue and setPlayQueue. Connection entries for which NetworkConnection.From
     * returns null are dropped. An empty JS array gives an empty connections array, not null.
     */
    private MediaSource buildMediaSource(String identifier, String version, String token, ReadableArray connections) {

        MediaSource source = new MediaSource();
        source.identifier = identifier;
        source.token = token;
        source.version = version;
        List<NetworkConnection> connectionsList = new ArrayList<>();
        for(int i = 0; i < connections.size(); i++) {
            NetworkConnection connection = NetworkConnection.From(connections.getMap(i));
            if (connection != null) {
                connectionsList.add(connection);
            }
        }
        source.connections = connectionsList.toArray(new NetworkConnection[0]);
        return source;

    }

    @ReactMethod
    public void seekTime(final int ms) {
        Treble.seekTime(ms);
    }

    @ReactMethod
    public void seekRelative(final int diff) {
        Treble.seekRelative(diff);
    }

    @ReactMethod
    public void pause(final boolean noref) {
        Treble.pause(noref);
    }

    @ReactMethod
    public void resume() {
        // Maps to Treble.play.
        Treble.play();
    }

    @ReactMethod
    public void playPause() {
        Treble.playPause();
    }

    @ReactMethod
    public void stop() {
        Treble.stop();
    }

    @ReactMethod
    public void setDynamicBoost(boolean value) {
        Treble.setDynamicBoost(value);
    }

    @ReactMethod
    public void setSilenceCompression(boolean value) {
        Treble.setSilenceCompression(value);
    }

    @ReactMethod
    public void setHighQualityVisualizers(boolean value) {
        Treble.setHighQualityVisualizers(value);
    }

    @ReactMethod
    public void getQueue(final Promise promise) {
        WritableArray writableArray = Arguments.createArray();
        // Copies the queue strings into a bridge array in the order Treble returns them.
        for (String v : Treble.getQueue()) {
            writableArray.pushString(v);
        }
        promise.resolve(writableArray);
    }

    @ReactMethod
    public void onNetworkChanged(int connectionType) {
        Treble.onNetworkSwitch(connectionType);
    }

    @ReactMethod
    public void onStateChanged(final ReadableMap state) {
        // Called from JS despite its name. It passes Treble's current state together with the
        // JS-supplied map to the shared metadata manager.
        MediaMetadataManager.GetInstance().onMetadataUpdate(getReactApplicationContext(), Treble.state(), state);
    }

    /**
     * Not a bridge method. It emits the given values to JS, then updates the playback service from
     * Treble's own state.
     */
    public void sendStateChangedEvent(String identifier,
                                      String state,
                                      double time,
                                      double duration,
                                      double volume,
                                      double buffered,
                                      double rate,
                                      boolean dynamicBoost,
                                      boolean silenceCompression,
                                      boolean transcoding,
                                      String codec,
                                      int bitrate) {

        WritableMap map = Arguments.createMap();
        map.putString("state", state);
        map.putString("identifier", identifier);
        map.putDouble("time", time);
        map.putDouble("duration", duration);
        map.putDouble("volume", volume);
        map.putDouble("buffered", buffered);
        map.putDouble("rate", rate);
        map.putBoolean("dynamicBoost", dynamicBoost);
        map.putBoolean("silenceCompression", silenceCompression);
        map.putBoolean("transcoding", transcoding);
        map.putString("codec", codec);
        map.putInt("bitrate", bitrate);

        // Delivers the map to every JS listener of the "onStateChanged" device event.
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("onStateChanged", map);

        // The service decision uses a fresh Treble.state(), not the parameters above, so the
        // emitted event and the service update can reflect different moments.
        final State playerState = Treble.state();
        final boolean isPlaying = "playing".equals(playerState.state);
        final boolean stateChanged = !m_previousState.equals(playerState.state);
        // Forwards on every call while playing, otherwise only on a transition. For example,
        // playing to playing forwards without logging, paused to paused does nothing, and paused
        // to stopped logs and forwards.
        if (stateChanged || isPlaying) {
            if (stateChanged) {
                Logger.i("[PlayerModule] State changed %s -> %s", m_previousState, playerState.state);
            }
            m_previousState = playerState.state;
            m_serviceIntentHelper.onNewState(playerState);
        }
    }

    @ReactMethod
    public void sendCarScreen(final ReadableMap screen) {
        // Passes the JS screen description unchanged to the CarScreenManager singleton.
        CarScreenManager.GetInstance().setScreen(screen);
    }

    public void onLog(int level, String message) {
        // Writes to logcat under the tag "Treble" at the given android.util.Log priority, such as
        // Log.INFO.
        Log.println(level, "Treble", message);
    }
}
