/*
 * Runs playback as a media browser service that moves between foreground and background as player
 * state changes arrive, and serves the browse tree to connected clients such as car screens.
 * Player events arrive as local broadcasts and start intents. They are read against the shared
 * MetadataStore singleton, then passed on to the media session delegate, the notification helper,
 * audio focus and the audio session manager. Setup happens in two steps: onCreate builds the
 * session and broadcast receiver, and initializePlayerService (guarded by m_initialized) builds
 * notifications, focus and the noisy receiver on the first start command or first car connection.
 * Foreground state is removed at once when playback stops; on API 29+ a pause keeps it for a
 * delayed grace period.
 */
package tv.plex.labs.player;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.ServiceCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.obvotia.plex.treble.Treble;

import java.util.Collections;
import java.util.List;

import tv.plex.labs.log.Logger;
import tv.plex.labs.player.auto.CarScreenManager;
import tv.plex.labs.player.mediasession.MediaMetadataManager;
import tv.plex.labs.player.mediasession.MediaSessionDelegate;
import tv.plex.labs.player.mediasession.Metadata;
import tv.plex.labs.player.notifications.NotificationManagerHelper;
import tv.plex.labs.player.notifications.NotificationOptions;
import tv.plex.labs.player.player.Action;
import tv.plex.labs.player.player.EngineState;
import tv.plex.labs.player.player.audiofocus.AudioFocusCompat;

/**
 * Subclasses only supply getIntentInfo; all playback, notification and browsing behaviour lives
 * here.
 */
public abstract class PlayerService extends MediaBrowserServiceCompat implements MediaMetadataManager.MetadataListener {
    /**
     * Static and mutable, so every instance and every caller sees the last accepted art size hint;
     * it starts at 192 and onGetRoot overwrites it with any positive hint from a client.
     */
    public static int BROWSER_ROOT_HINT_SIZE_PIXELS = 192;

    /**
     * Created in onCreate and consulted by onGetRoot before any client may browse.
     */
    private PackageValidator m_packageValidator;

    /**
     * Pauses only when the stored notification state counts as local playback, so an unplugged
     * headset does not pause a remote output; it is registered through
     * registerBecomingNoisyReceiver and removed through safelyUnregisterBecomingNoisyReceiver.
     */
    private final BroadcastReceiver m_becomingNoisyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                            && m_audioOutputManager.isPlayingLocally(MetadataStore.Get().getNotificationPlayerState())) {
                            Logger.d("[PlayerService] Audio becoming noisy, pausing.");
                            Treble.pause(false);
                    }
                }
            };

    /**
     * Receives the local broadcasts registered in onCreate and routes each action string to
     * handleAction.
     */
    private final BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleAction(intent.getAction());
        }
    };

    /**
     * Posted by demoteToBackgroundService after a pause on API 29+, and removed again by
     * promoteToForegroundService and onDestroy.
     */
    private final Runnable m_stopServiceRunnable = () -> {
        Logger.i("[PlayerService] Stopping foreground service after delay.");
        ServiceCompat.stopForeground(PlayerService.this, ServiceCompat.STOP_FOREGROUND_REMOVE);
    };

    /**
     * Added on each start command and removed in onDestroy; it forwards the new route to the React
     * side and then re-evaluates the noisy receiver and audio focus for that route.
     */
    private final AudioOutputManager.Listener m_audioOutputListener = currentInfo -> {
        AudioOutputManager.SendRouteEvent((ReactApplication) getApplication(), currentInfo);
        updateOutputListeners();
    };

    private MediaSessionDelegate m_mediaSessionDelegate;

    private MediaMetadataManager m_mediaMetadataManager;
    private AudioOutputManager m_audioOutputManager;
    private NotificationManagerHelper m_notificationUtils;
    private AudioFocusCompat m_audioFocusCompat;
    /**
     * Guards initializePlayerService so its setup runs once per service instance; onDestroy tears
     * down those parts only when it is true.
     */
    private boolean m_initialized;
    /**
     * Keeps startReactNative from starting the headless task more than once per service lifetime;
     * reset in onDestroy.
     */
    private boolean m_isReactNativeStartedFromMediaBrowser;
    /**
     * Set when audio focus is granted in updateOutputListeners and cleared on every demote, so
     * focus is requested again after the next pause or stop.
     */
    private boolean m_gainedFocus;

    /**
     * Bound to the main looper so the delayed stop and the posted notification updates run on the
     * main thread, whatever thread the caller is on.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.d("[PlayerService] Creating (metadata present: %s)",
                MetadataStore.Get().getNotificationMediaMetadata() != null ? "yes" : "no");

        // Validates the packages that connect to the browser service.
        m_packageValidator = new PackageValidator(getApplicationContext());

        m_audioOutputManager = AudioOutputManager.getInstance();

        // Set up the media session.
        m_mediaSessionDelegate = new MediaSessionDelegate(this, getIntentInfo());
        // The token can be null; the browser session token is set only when the delegate returned
        // one.
        MediaSessionCompat.Token token = m_mediaSessionDelegate.getSessionToken();

        if (token != null) {
            setSessionToken(token);
        }

        // START_SERVICE and NOTIFICATION_DELETED are in the filter, but handleAction has no branch
        // for them, so when they arrive as broadcasts they are only logged.
        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction(Action.CAR_STATE_CHANGED.action);
        notificationFilter.addAction(Action.STOP_SERVICE.action);
        notificationFilter.addAction(Action.START_SERVICE.action);
        notificationFilter.addAction(Action.STATE_CHANGED.action);
        notificationFilter.addAction(Action.STATE_QUEUE_CHANGED.action);
        notificationFilter.addAction(Action.NOTIFICATION_DELETED.action);

        // Local broadcasts only reach this receiver from inside the app process; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                m_broadcastReceiver,
                notificationFilter
        );
    }

    private void registerBecomingNoisyReceiver() {
        registerReceiver(m_becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // Called on every start command, but only the first call does any work because of the
        // m_initialized guard.
        initializePlayerService();

        // Initializing data, handle the custom actions.
        if (startIntent != null) {
            handleIntent(startIntent);
        }

        m_audioOutputManager.addListener(m_audioOutputListener);

        return super.onStartCommand(startIntent, flags, startId);
    }

    private void handleIntent(Intent startIntent) {
        MetadataStore metadataStore = MetadataStore.Get();
        String action = startIntent.getAction();
        Logger.i("[PlayerService] Received intent with action %s.", action);

        // An intent with no action is logged and dropped before the session delegate sees it.
        if (action == null) {
            return;
        }

        Metadata metadata = metadataStore.getNotificationPlayerState();

        if (Action.START_SERVICE.is(action)) {
            if (metadata != null) {
                Logger.i("[PlayerService] Received start action, have stored data for %s / %s", metadata.grandparentTitle(), metadata.title());
            } else {
                Logger.i("[PlayerService] Received start action, have no stored data.");
            }

            // After promoting, control falls through so the delegate also handles the start
            // intent.
            onPlaybackStarted();
        } else if (Action.NOTIFICATION_DELETED.is(action)) {
            Logger.i("[PlayerService] Notification was cleared.");
            // A cleared notification returns early, so the delegate never receives this intent.
            return;
        }

        m_mediaSessionDelegate.onHandleIntent(startIntent);
    }

    private void handleAction(String action) {
        Logger.i("[PlayerService] Action %s", action);

        // Queue changes and stop are matched on the raw action string; car and state changes use
        // Action.is.
        if (Action.STATE_QUEUE_CHANGED.action.equals(action)) {
            onQueueChanged();
        } else if (Action.STOP_SERVICE.action.equals(action)) {
            Logger.i("[PlayerService] Received stop action, so let's collaborate and listen (Stopping player service).");
            onPlaybackStopped();
        } else if (Action.CAR_STATE_CHANGED.is(action)) {
            // "root" is the same id that onGetRoot hands out, so connected browsers reload the top
            // of the tree.
            notifyChildrenChanged("root");
        } else if (Action.STATE_CHANGED.is(action)) {
            handleStateChanged();
        }
    }

    /**
     * Pushes the store's current play queue into the session; onGetRoot calls this only when a
     * queue is stored.
     */
    private void onQueueChanged() {
        MetadataStore metadataStore = MetadataStore.Get();
        m_mediaSessionDelegate.onNewPlayQueue(metadataStore.getPlayQueue());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.i("[PlayerService] Cleaning up because task was removed, probably the app was manually killed.");

        if (m_notificationUtils != null) {
            m_notificationUtils.clearPlaybackNotification();
        }

        // Playback is paused before the teardown, so the player is not left running once the
        // focus, audio session and notification are gone.
        Treble.pause(false);

        // Stop the service.
        onPauseOrStop(true);
        stopSelf();
    }

    private void initializePlayerService() {
        // Safe to call repeatedly; promoteToForegroundService and onGetRoot also call it to ensure
        // the helpers exist.
        if (m_initialized) return;
        Logger.i("[PlayerService] Initializing notifications.");

        m_notificationUtils = new NotificationManagerHelper(this, getIntentInfo());
        // Clears any playback notification left from an earlier run before new ones are built.
        m_notificationUtils.clearPlaybackNotification();

        m_mediaMetadataManager = MediaMetadataManager.GetInstance();
        m_mediaMetadataManager.setListener(this);

        m_audioFocusCompat = AudioFocusCompat.GetInstance(this);

        // Keep track of devices becoming noisy.
        registerBecomingNoisyReceiver();

        m_initialized = true;
    }

    /**
     * Maps the stored state string onto start, pause or stop; any other state, and a missing
     * state, changes nothing.
     */
    private void handleStateChanged() {
        MetadataStore metadataStore = MetadataStore.Get();
        Metadata metadata = metadataStore.getNotificationPlayerState();
        if (metadata == null) {
            // No player state stored yet.
            return;
        }

        Logger.i("[PlayerService] Player state moved to %s (has focus: %s).", metadata.getState(), m_gainedFocus);
        switch (metadata.getState()) {
            case "playing":
                onPlaybackStarted();
                break;

            case "paused":
                onPlaybackPaused();
                // After a pause the stored notification state is dropped, so a later STATE_CHANGED
                // without fresh data returns early at the null check.
                metadataStore.clearNotificationState();
                break;

            case "stopped":
                onPlaybackStopped();
                break;
        }
    }

    public void onPlaybackStarted() {
        MetadataStore metadataStore = MetadataStore.Get();
        MediaMetadataCompat mediaMetadata = metadataStore.getNotificationMediaMetadata();

        // Without media metadata no notification can be built, so promotion waits for a later
        // start or state change.
        if (mediaMetadata == null) {
            // We are waiting for media item's metadata.
            return;
        }

        Metadata metadata = metadataStore.getNotificationPlayerState();
        boolean playingLocally = m_audioOutputManager.isPlayingLocally(metadata);

        NotificationOptions opts = m_mediaSessionDelegate.getNotificationOptions(mediaMetadata, metadata);
        // The service is always promoted first; for remote playback with keep-alive off it is then
        // demoted, its notification cleared and the service stopped right away.
        promoteToForegroundService(opts);
        updateOutputListeners();

        // For example, casting with keepAliveWhileCasting unset reads the default false, so the
        // foreground notification is removed and stopSelf is called.
        if (!playingLocally && !isKeepAliveEnabled()) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
            m_notificationUtils.clearPlaybackNotification();
            stopSelf();
        }

        if (playingLocally) {
            AudioSessionManager.getInstance().openAudioSession(this);
        }
    }

    /**
     * Reads the default shared preferences; the key is absent until set, which counts as false.
     */
    private boolean isKeepAliveEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keepAliveWhileCasting", false);
    }

    /**
     * Re-evaluates output-dependent state: the noisy receiver follows the local or remote route,
     * and focus is requested only when not yet held.
     */
    private void updateOutputListeners() {
        MetadataStore store = MetadataStore.Get();
        MediaMetadataCompat mediaMetadata = store.getNotificationMediaMetadata();
        Metadata metadata = store.getNotificationPlayerState();

        Metadata androidAutoMetadata = store.getAndroidAutoAppWidgetPlayerState();

        boolean playingLocally = m_audioOutputManager.isPlayingLocally(metadata);

        if (playingLocally) {
            Logger.i("[PlayerService] Playing locally, register becoming noisy receiver to handle incoming calls.");
            registerBecomingNoisyReceiver();
        } else {
            Logger.i("[PlayerService] Playing remotely, unregister becoming noisy receiver.");
            // Remote playback pushes the metadata to the session with the local flag false before
            // the noisy receiver is removed.
            m_mediaSessionDelegate.onMetadataChanged(mediaMetadata, metadata, false);
            safelyUnregisterBecomingNoisyReceiver();
        }

        // The focus decision reads the car widget player state, not the notification state used
        // for the route check above.
        boolean isPlaying = androidAutoMetadata != null && "playing".equals(androidAutoMetadata.getState());
        if (!m_gainedFocus && isPlaying) {
            int audioFocusResult = m_audioFocusCompat.requestAudioFocus();
            // Any of the four gain results counts as holding focus; any other result pauses
            // playback and stops the service.
            boolean hasFocus = audioFocusResult == AudioManager.AUDIOFOCUS_GAIN
                    || audioFocusResult == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                    || audioFocusResult == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE
                    || audioFocusResult == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;

            if (hasFocus) {
                m_gainedFocus = true;
                m_mediaSessionDelegate.onMetadataChanged(mediaMetadata, metadata, true);
            } else {
                // Could not get the audio focus, stop the player service.
                Treble.pause(false);
                stopSelf();
            }
        } else {
            Logger.d("[PlayerService] Not requesting focus if not playing or already gained. Already acquired: %s. Is playing: %s.", m_gainedFocus, isPlaying);
        }
    }

    public void onPlaybackPaused() {
        // While ducking, only the foreground state is demoted; focus and the audio session are
        // left as they are.
        if (m_audioFocusCompat != null && m_audioFocusCompat.isDucking()) {
            demoteToBackgroundService(false);
        } else {
            onPauseOrStop(/* stopping */ false);
        }
    }

    public void onPlaybackStopped() {
        if (m_notificationUtils != null) {
            m_notificationUtils.clearPlaybackNotification();
        }

        // Teardown order: notification cleared, session told to stop, focus abandoned, audio
        // session closed and foreground removed, then the store and session state are cleared
        // before the service stops itself.
        onPauseOrStop(/* stopping */ true);
        MetadataStore.Get().clear();
        // Clear the media session state.
        m_mediaSessionDelegate.stop();
        Logger.i("[PlayerService] Stopping service.");
        // Stop the service.
        stopSelf();
    }

    /**
     * Shared by pause and stop; only a stop informs the session delegate and removes the
     * notification with the foreground state.
     */
    private void onPauseOrStop(boolean stopping) {
        if (stopping) {
            m_mediaSessionDelegate.onStop();
        }

        if (m_audioFocusCompat != null) {
            m_audioFocusCompat.abandonAudioFocus();
        }

        AudioSessionManager.getInstance().closeAudioSession(this);
        demoteToBackgroundService(stopping);
    }

    private void promoteToForegroundService(NotificationOptions opts) {
        Logger.d("[PlayerService] Playback started, promoting to foreground service.");
        // Makes sure notification utils are initialized before building the notification.
        initializePlayerService();

        // The notification is always built with the "playing" state, whatever state triggered the
        // promotion.
        Notification notification = m_notificationUtils.buildPlaybackNotification("playing", opts);

        // On API 29+ a pending delayed stop is cancelled first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Start foreground service with the type declared in the manifest.
            m_handler.removeCallbacks(m_stopServiceRunnable);
            // Only API 29+ posts the delayed stop, so only that branch needs to cancel it; both
            // branches use notification id 101.
            startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
        } else {
            startForeground(101, notification);
        }
    }

    private void demoteToBackgroundService(boolean stopping) {
        // We need to remove the notification (even if it's paused) if we're stopping.
        // Otherwise, we want to keep it around for at least the grace period.
        if (stopping || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Logger.d("[PlayerService] Playback %s, demoting to background service.", stopping ? "stopped" : "paused");
            ServiceCompat.stopForeground(this, stopping ? ServiceCompat.STOP_FOREGROUND_REMOVE : ServiceCompat.STOP_FOREGROUND_DETACH);
        } else {
            Logger.d("[PlayerService] Playback paused, will stop foreground service in %sms", 600000L);
            // 600000 ms is 10 minutes; removeCallbacks in promote and onDestroy drops every
            // pending copy of the runnable.
            m_handler.postDelayed(m_stopServiceRunnable, 600000L);
        }

        m_gainedFocus = false;
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat mediaMetadata, Metadata metadata) {
        Logger.d("[PlayerService] Got player data in state %s.", metadata != null ? metadata.getState() : "null");
        // The notification is built on the calling thread; only showing it and updating the
        // session are posted to the main handler.
        Notification notification = buildNotification(EngineState.FromState(metadata.getState()), mediaMetadata);

        m_handler.post(() -> {
            // Display notification (remote or local).
            if (m_audioOutputManager.isPlayingLocally(metadata) || isKeepAliveEnabled()) {
                m_notificationUtils.updatePlaybackNotification(notification);
            }

            // Update the media session with the current output.
            if (m_mediaSessionDelegate != null && m_audioOutputManager != null) {
                m_mediaSessionDelegate.onMetadataChanged(mediaMetadata, metadata, m_audioOutputManager.isPlayingLocally(metadata));
            }
        });

        // The long-form flag goes to the focus singleton right away, not through the posted block.
        AudioFocusCompat.GetInstance(this).setIsLongFormAudio(metadata.isLongFormAudio());
    }

    private Notification buildNotification(EngineState state, MediaMetadataCompat mediaMetadata) {
        Logger.d("[PlayerService] Building playback notification with state (%s).", state.name());
        // The options come from the store's notification player state, not from the metadata
        // passed to onMetadataChanged.
        NotificationOptions opts = m_mediaSessionDelegate.getNotificationOptions(mediaMetadata, MetadataStore.Get().getNotificationPlayerState());
        return m_notificationUtils.buildPlaybackNotification(state.name(), opts);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // These three releases do not depend on initialization, because onCreate and
        // onStartCommand set them up.
        m_audioOutputManager.removeListener(m_audioOutputListener);
        m_handler.removeCallbacks(m_stopServiceRunnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_broadcastReceiver);
        Logger.d("[PlayerService] Destroy.");

        // The metadata listener and noisy receiver exist only after initializePlayerService, so
        // they are released only in that case.
        if (m_initialized) {
            m_mediaMetadataManager.removeListener();

            m_isReactNativeStartedFromMediaBrowser = false;
            m_gainedFocus = false;
            safelyUnregisterBecomingNoisyReceiver();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * swallowing it lets this be called from either the remote route or onDestroy.
     */
    private void safelyUnregisterBecomingNoisyReceiver() {
        try {
            this.unregisterReceiver(m_becomingNoisyReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was already unregistered.
        }
    }

    @Override
    public BrowserRoot onGetRoot(
            String clientPackageName, int clientUid, Bundle rootHints) {
        // To ensure you are not allowing any arbitrary app to browse your app's contents, you
        // need to check the origin:
        if (!m_packageValidator.isCallerAllowed(this, clientPackageName, clientUid)) {
            // If the request comes from an untrusted package, return null.
            Logger.w("[PlayerService] Attempted to call MediaBrowserServiceCompat method from invalid package %s", clientPackageName);
            // Returning null from onGetRoot refuses the browser connection.
            return null;
        }

        MetadataStore metadataStore = MetadataStore.Get();

        if (rootHints != null) {
            // Try to get image size hint sent from Android Auto.
            int imageSize = rootHints.getInt("android.media.extras.MEDIA_ART_SIZE_HINT_PIXELS", BROWSER_ROOT_HINT_SIZE_PIXELS);
            if (imageSize > 0) {
                BROWSER_ROOT_HINT_SIZE_PIXELS = imageSize;
                Logger.d("[PlayerService] Setting BROWSER_ROOT_HINT_SIZE_PIXELS to %d", imageSize);
            } else {
                Logger.w("[PlayerService] Ignoring invalid image size hint: %d, keeping default: %d", imageSize, BROWSER_ROOT_HINT_SIZE_PIXELS);
            }

            // Android Auto asks for the app to be recent.
            boolean isRecent = rootHints.getBoolean(BrowserRoot.EXTRA_RECENT);
            if (isRecent) {
                Metadata metadata = metadataStore.getAndroidAutoAppWidgetPlayerState();
                boolean isStopped =
                        "stopped".equals(metadata != null ? metadata.getState() : null);
                Logger.d("[PlayerService] onGetRoot called with BrowserRoot.EXTRA_RECENT, isStopped %s", isStopped);

                Bundle recentExtras = new Bundle();
                recentExtras.putBoolean(BrowserRoot.EXTRA_RECENT, true);
                return isStopped ? null :
                        new BrowserRoot(
                                "android.service.media.extra.RECENT",
                                recentExtras
                        );
            }
        }

        CarScreenManager carScreenManager = CarScreenManager.GetInstance();
        // Once set to true the hint is never cleared here, so later clients cannot switch it back
        // off.
        if (!carScreenManager.getAndroidAutoConnectedHint()) {
            boolean hint = "com.google.android.googlequicksearchbox".equals(clientPackageName) || "com.google.android.projection.gearhead".equals(clientPackageName);
            carScreenManager.setAndroidAutoConnectedHint(hint);
        }

        Logger.i("[PlayerService] onGetRoot from package %s", clientPackageName);

        // Read the last metadata from the media player.
        if (clientPackageName.equals("com.google.android.projection.gearhead") ||
                clientPackageName.equals("com.google.android.googlequicksearchbox")) {
            MediaMetadataCompat mediaMetadata = metadataStore.getAndroidAutoAppWidgetMetadata();
            initializePlayerService();
            Metadata playerState = metadataStore.getAndroidAutoAppWidgetPlayerState();

            if (mediaMetadata != null && playerState != null) {
                // Push the stored metadata to the notification and media session.
                onMetadataChanged(mediaMetadata, playerState);
            }

            if (metadataStore.getPlayQueue() != null) {
                // Send the current play queue state to the connected client.
                onQueueChanged();
            }

            // Starting React lets the browse and search calls that follow be answered by the
            // JavaScript side.
            startReactNative();
        }

        Bundle rootExtras = new Bundle();
        rootExtras.putBoolean("android.media.browse.SEARCH_SUPPORTED", true);
        // Search is advertised on the root, which routes queries to onSearch.
        return new BrowserRoot("root", rootExtras);
    }

    /**
     * Starts the headless task only when no React context exists yet and it has not already been
     * started from a browser connection.
     */
    private void startReactNative() {
        ReactContext context = ((ReactApplication) getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();

        if (context != null) {
            Logger.i("[PlayerService] Ignored request to start headless service as React is already initialized");
            return;
        }

        if (!m_isReactNativeStartedFromMediaBrowser) {
            Bundle data = new Bundle();
            // The headless task is started with autoStartPlayback false, so connecting a browser
            // does not by itself resume playback.
            data.putBoolean("autoStartPlayback", false);
            HeadlessTaskService.StartService(this.getApplicationContext(), getIntentInfo(), data);

            m_isReactNativeStartedFromMediaBrowser = true;
        }
    }

    @Override
    public void onLoadChildren(String parentMediaId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The recent root always answers with one playable item whose media id is "1".
        if ("android.service.media.extra.RECENT".equals(parentMediaId)) {
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId("1")
                    .build();

            MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
            result.sendResult(Collections.singletonList(mediaItem));
        } else {
            Logger.d("[PlayerService] Getting children from service, id: %s", parentMediaId);
            // Browsing passes false as the last argument to CarScreenManager.onLoad; onSearch
            // passes the query with true.
            CarScreenManager.GetInstance().onLoad((ReactApplication) getApplication(), parentMediaId, result, false);
        }
    }

    @Override
    public void onLoadItem(String itemId, Result<MediaBrowserCompat.MediaItem> result) {
        // The lookup is left to the base class; this override only adds the log line.
        super.onLoadItem(itemId, result);
        Logger.d("[PlayerService] Play item %s", itemId);
    }

    @Override
    public void onSearch(String query, Bundle extras, Result<List<MediaBrowserCompat.MediaItem>> result) {
        Logger.i("[PlayerService] onSearch, query: %s", query);
        CarScreenManager.GetInstance().onLoad((ReactApplication) getApplication(), query, result, true);
    }

    /**
     * Supplies the IntentInfo used by the session delegate, the notification helper and the
     * headless task start.
     */
    protected abstract IntentInfo getIntentInfo();
}
