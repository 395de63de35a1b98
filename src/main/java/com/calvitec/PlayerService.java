/*
 * Ties the Treble engine to the media session, the playback notification, audio focus and the
 * car-screen media browser. onCreate builds the helpers and adds this service and the notification
 * helper as engine listeners through a shared ListenerBrain. It also registers a call-state
 * listener and a noisy-audio receiver, which onDestroy releases. Start intents either stop
 * playback, refresh the engine state or go to the media session delegate. Engine callbacks move
 * the service into the foreground while playing with focus and out of it on pause or stop, and a
 * stop for any reason but a skip ends the service.
 */
package com.calvitec;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.ServiceCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.calvitec.auto.CarScreenManager;
import com.calvitec.engine.EngineEventManager;
import com.calvitec.engine.EngineListener;
import com.calvitec.engine.EngineState;
import com.calvitec.engine.StoppedReason;
import com.calvitec.log.Logger;
import com.calvitec.mediasession.MediaMetadataManager;
import com.calvitec.mediasession.MediaSessionDelegate;
import com.calvitec.notifications.NotificationManagerHelper;
import com.calvitec.notifications.NotificationOptions;
import com.calvitec.player.Action;
import com.calvitec.player.audiofocus.AudioFocusCompat;
import com.calvitec.utils.ListenerBrain;
import com.obvotia.plex.treble.State;
import com.obvotia.plex.treble.Treble;

import java.util.List;

/**
 * Plex playback service. Keeps playback running in the background and serves
 * the media browser used by car screens.
 */
public class PlayerService extends MediaBrowserServiceCompat
    implements EngineListener, MediaMetadataManager.MetadataListener {
  /**
   * Pauses playback during a ringing or active call and resumes it when the line goes idle;
   * registered in onCreate and unregistered in onDestroy.
   */
  private final PhoneStateListener m_phoneStateListener = new CalviTecPhoneStateListener();

  /**
   * Pauses playback when audio output is about to become noisy, for example when headphones are
   * unplugged; the action check ignores any other intent.
   */
  private final BroadcastReceiver m_becomingNoisyReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
        Treble.pause(false);
      }
    }
  };

  /**
   * These helpers are created in onCreate, and the engine and metadata callbacks use them without
   * null checks.
   */
  private NotificationManagerHelper m_notificationUtils;
  private MediaMetadataManager m_mediaMetadataManager;
  private EngineEventManager m_engineEventManager;
  private MediaSessionDelegate m_mediaSessionDelegate;
  private AudioFocusCompat m_audioFocusCompat;
  private TelephonyManager m_telephonyManager;

  @Override
  public void onCreate() {
    super.onCreate();

    // Engine events raised through m_engineEventManager reach the listeners added to this brain
    // further down.
    ListenerBrain<EngineListener> brain = new ListenerBrain<>();
    m_engineEventManager = new EngineEventManager(brain);
    m_mediaSessionDelegate = new MediaSessionDelegate(this);
    MediaSessionCompat.Token mediaSessionToken = m_mediaSessionDelegate.getSessionToken();
    // setSessionToken rejects null, so the token is only set when the delegate produced one.
    if (mediaSessionToken != null) {
      setSessionToken(mediaSessionToken);
    }

    m_notificationUtils = new NotificationManagerHelper(this);
    // The service starts with no playback notification shown.
    m_notificationUtils.clearPlaybackNotification();
    m_audioFocusCompat = new AudioFocusCompat(this);

    m_mediaMetadataManager = MediaMetadataManager.GetInstance();
    // The metadata manager is a shared instance with a single listener; this service takes that
    // slot and removes itself in onDestroy.
    m_mediaMetadataManager.setListener(this);
    brain.addListener(this);
    brain.addListener(m_notificationUtils);

    registerCallStateListener();
    registerBecomingNoisyReceiver();
  }

  private void registerBecomingNoisyReceiver() {
    IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    registerReceiver(m_becomingNoisyReceiver, intentFilter);
  }

  @Override
  public int onStartCommand(Intent startIntent, int flags, int startId) {
    // onStartCommand can receive a null intent when the system restarts the service, so only
    // non-null intents are handled.
    if (startIntent != null) {
      handleIntent(startIntent);
    }

    return super.onStartCommand(startIntent, flags, startId);
  }

  private void handleIntent(Intent startIntent) {
    final String action = startIntent.getAction();
    if (action == null) {
      return;
    }

    // Each handler returns true when it consumes the action, so at most one of them runs; any
    // other action falls through to the media session delegate.
    if (!handleStopAction(action) && !handleStateChangedAction(action))
    {
      m_mediaSessionDelegate.onHandleIntent(startIntent);
    }
  }

  private boolean handleStopAction(String action) {
    if (Action.STOP_SERVICE.action.equals(action)) {
      // Reports completion to the engine listeners, then updates the session's playback state with
      // null metadata.
      m_engineEventManager.onPlaybackCompleted();
      m_mediaSessionDelegate.updatePlaybackState(null);
      Logger.i("[PlayerService] Received stop action, so let's collaborate and listen (Stopping player service).");
      return true;
    }
    return false;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    Logger.i("[PlayerService] Cleaning up because task was removed, probably the app was manually killed.");
    // Stops the engine and clears the notification directly instead of waiting for engine
    // callbacks, then ends the service.
    Treble.stop();
    if (m_notificationUtils != null) {
      m_notificationUtils.clearPlaybackNotification();
    }
    stopSelf();
  }

  private boolean handleStateChangedAction(String action) {
    if (Action.STATE_CHANGED.is(action)) {
      // The state is read from the engine at handling time, not from the intent, so listeners see
      // the current state.
      State state = Treble.state();
      m_engineEventManager
          .onEngineStateChanged(EngineState.FromTrebleState(state), state.identifier);
      m_mediaSessionDelegate.updatePlaybackState(m_mediaMetadataManager.getCurrentMetadata());
      return true;
    }

    return false;
  }

  @Override
  public void onPlaybackResumed() {
    // Resuming and starting both go through the focus request, which either promotes the service
    // or pauses the engine.
    onGainingAudioFocus();
  }

  @Override
  public void onPlaybackStarted() {
    onGainingAudioFocus();
  }

  @Override
  public void onPlaybackPaused() {
    // The notification switches to paused first. While focus is ducked, focus is kept and only
    // foreground status is dropped. Otherwise focus is abandoned as well, and in both cases the
    // notification stays, detached.
    m_notificationUtils.updatePlaybackNotification(buildNotification(EngineState.Paused));
    if (m_audioFocusCompat.isDucking()) {
      demoteToBackgroundService(false);
    } else {
      onLosingAudioFocus(false);
    }
  }

  @Override
  public void onPlaybackStopped(StoppedReason stoppedReason) {
    // A skip leaves the notification, audio focus and service untouched; only the other stop
    // reasons tear them down.
    if (stoppedReason == StoppedReason.Skipped) {
      Logger.d("[PlayerService] onPlaybackStopped but it was a skip so not changing the service");
      return;
    }
    m_notificationUtils.clearPlaybackNotification();
    // force is true here, so the notification is removed as the service leaves the foreground, and
    // stopSelf then ends it.
    onLosingAudioFocus(true);
    Logger.i("[PlayerService] Stopping [hammertiming?] service.");
    stopSelf();
  }

  private void onGainingAudioFocus() {
    int result = m_audioFocusCompat.requestAudioFocus();
    boolean hasAudioFocus = false;

    // Only the four gain codes count as holding focus; any other result leaves hasAudioFocus false
    // and pauses the engine instead of promoting.
    switch (result) {
      case AudioManager.AUDIOFOCUS_GAIN:
      case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
      case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
      case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
        hasAudioFocus = true;
        break;
    }

    if (hasAudioFocus) {
      NotificationOptions options =
          m_mediaSessionDelegate.getNotificationOptions(m_mediaMetadataManager.getCurrentMetadata());
      promoteToForegroundService(options);
    } else {
      Treble.pause(false);
    }
  }

  private void onLosingAudioFocus(boolean force) {
    m_audioFocusCompat.abandonAudioFocus();
    demoteToBackgroundService(force);
  }

  private void promoteToForegroundService(NotificationOptions options) {
    Logger.d("[PlayerService] Playback started, promoting to foreground service.");
    Notification notification =
        m_notificationUtils.buildPlaybackNotification(EngineState.Playing, options);
    // startForeground shows the notification under the shared ID, replacing whatever is already
    // shown under that ID.
    startForeground(NotificationManagerHelper.NOTIFICATION_ID, notification);
  }

  private void demoteToBackgroundService(boolean removeNotification) {
    // The second argument decides whether the notification is removed or only detached.
    Logger.d("[PlayerService] Playback stopped, demoting to background service.");
    // This only ends foreground status; the service keeps running until stopSelf is called.
    ServiceCompat.stopForeground(this, removeNotification ? STOP_FOREGROUND_REMOVE : STOP_FOREGROUND_DETACH);
  }

  @Override
  public void onMetadataChanged(MediaMetadataCompat metadata) {
    EngineState engineState = EngineState.FromTrebleState(Treble.state());
    // The notification is rebuilt only while playing, so a paused notification keeps its older
    // metadata, but the session state is updated in every case.
    if (engineState == EngineState.Playing) {
      m_notificationUtils.updatePlaybackNotification(buildNotification(engineState));
    }
    m_mediaSessionDelegate.updatePlaybackState(metadata);
  }

  private Notification buildNotification(EngineState engineState) {
    // Options come from the metadata manager's current metadata, not from the caller, so both
    // notification paths use the same source.
    NotificationOptions options =
        m_mediaSessionDelegate.getNotificationOptions(m_mediaMetadataManager.getCurrentMetadata());
    Logger.d("[PlayerService] Building playback notification with status (%s) "
        + "and options: (%s)", engineState.name(), options);
    return m_notificationUtils.buildPlaybackNotification(engineState, options);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.d("[PlayerService] Destroy.");
    // Undoes the session, metadata listener, call-state and receiver registrations made in
    // onCreate.
    m_mediaSessionDelegate.onDestroy();
    m_mediaMetadataManager.removeListener();
    unregisterCallStateListener();
    unregisterReceiver(m_becomingNoisyReceiver);
  }

  private void registerCallStateListener() {
    m_telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // getSystemService can return null where telephony is unavailable; call tracking is then
    // skipped and unregistering does nothing.
    if (m_telephonyManager == null) {
      return;
    }
    m_telephonyManager.listen(m_phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
  }

  private void unregisterCallStateListener() {
    if (m_telephonyManager == null) {
      return;
    }
    m_telephonyManager.listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE);
  }

  @Override
  public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
    // The cast requires the application object to be a MainApplication; a null root from the
    // manager refuses the connecting client.
    return CarScreenManager.GetInstance().getRoot((MainApplication) getApplication());
  }

  @Override
  public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
    // The manager may detach the result and answer it later from its background thread.
    CarScreenManager.GetInstance().onLoad((MainApplication) getApplication(), parentId, result);
  }

  @Override
  public void onLoadItem(String itemId, Result<MediaBrowserCompat.MediaItem> result) {
    // The inherited handler answers without an item; the id is only logged.
    super.onLoadItem(itemId, result);
    Logger.d("[PlayerService] Play item %s", itemId);
  }

}
