package tv.plex.labs.utils;

import android.app.Application;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.calvitec.utils.FileUtils;
import com.obvotia.plex.treble.Treble;

public class ApplicationUtils {
    public static void initializeTreble(Application application, String logFileName) {
        FileUtils utils = new FileUtils(application);

        // logging. setup the logs directory.
        String logsDirectory = utils.getCachePath().replace("cache", "logs");
        Treble.initializeFileLogging(String.format("%s/%s", logsDirectory, logFileName));

        // data directory setup.
        Log.d("[Treble]", String.format("Set cache directory to '%s'.", utils.getCachePath()));
        Treble.setDataDirectory(utils.getCachePath());

        // copy the certificate we have to the public folder and set its location
        // for ssl.
        if (!utils.copyAsset("cacert.pem")) {
            Log.i("[Treble]", "Failed to copy over certificate");
        }

        String cacert = utils.getCachedFile("cacert.pem");

        Log.i("[Treble]", String.format("Copied certificate file to '%s'.", cacert));
        Treble.setCertPath(cacert);

        // configure desired audio information for mixer.
        int preferredSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);

        // Never asks for less than 44100 Hz, even if the device reports a lower or zero native
        // rate.
        preferredSampleRate = Math.max(44100, preferredSampleRate);
        Treble.setPreferredSampleRate(preferredSampleRate);
        Treble.setPreferredAudioImplementation("opensl");
    }
}
