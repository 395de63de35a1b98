package tv.plex.labs.player;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import tv.plex.labs.log.Logger;
import tv.plex.labs.player.notifications.NotificationManagerHelper;
import tv.plex.labs.player.player.PlayerServiceIntentHelper;

/**
 * Headless JS task service that runs the autostart play queue task, staying in the
 * foreground until the React context has started.
 */
public abstract class HeadlessTaskService extends HeadlessJsTaskService {

    /**
     * Convenience helper for starting the service, which also puts the service in foreground
     * mode.
     *
     * @param context    context used to start the service
     * @param intentInfo provides the service class to start
     * @param bundle     initial data for the service
     */
    public static void StartService(Context context, IntentInfo intentInfo, Bundle bundle) {
        // The application context is used so the intent does not hold the caller's context.
        Intent intent = new Intent(context.getApplicationContext(), intentInfo.getHeadlessServiceTask());
        intent.putExtras(bundle);

        PlayerServiceIntentHelper.StartForegroundCompat(context, intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass starts the headless task; foreground is entered right after, in the same
        // call.
        int result = super.onStartCommand(intent, flags, startId);

        NotificationManagerHelper notificationManager = new NotificationManagerHelper(this, getIntentInfo());
        Notification notification = notificationManager.buildHeadsetNotification(this);

        Logger.i("[HeadlessTaskService] Starting service to start playback from a start command (auto start: %s)", intent.getBooleanExtra("autoStartPlayback", false));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the foreground types declared in the manifest must be passed.
            startForeground(20, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
        } else {
            startForeground(20, notification);
        }

        observeReactContextStartUp();

        return result;
    }

    private void observeReactContextStartUp() {
        var reactInstanceManager = getReactNativeHost().getReactInstanceManager();
        // Foreground is dropped once a React context is created, so the notification lasts only
        // through JS startup.
        reactInstanceManager.addReactInstanceEventListener(reactContext -> stopForeground());
    }

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        var extras = intent.getExtras();
        if (extras != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("autoStartPlayback", extras.getBoolean("autoStartPlayback", false));
            // The task gets a 2000 ms timeout and may also run while the app is in the foreground.
            return new HeadlessJsTaskConfig("HeadlessAutostartPlayQueueTask", Arguments.fromBundle(bundle), 2000, true);
        }
        // With no extras, no task config is returned and no headless task is run.
        return null;
    }

    protected abstract IntentInfo getIntentInfo();

    private void stopForeground() {
        Logger.i("[HeadlessTaskService] Stopping service after attempting to start playback.");
        stopForeground(true);
    }
}
