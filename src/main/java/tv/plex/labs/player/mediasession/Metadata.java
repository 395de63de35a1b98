/*
 * Converts a React Native map of player state into an immutable AutoValue record, using a default
 * for each absent key, and adds a few checks derived from it. From reads each key through
 * ReadableMapUtils helpers, turns gradient colour strings into packed ints and maps the repeat
 * code to a PlaybackStateCompat constant. It then passes every value to the generated constructor.
 * ListFrom applies From to each element of an array. Other classes read the values only through
 * the accessors, and the notification code builds on isLocalPlayer's neighbour
 * typePrefersSkipActions along with showSkipMusic and isLongFormAudio.
 */
package tv.plex.labs.player.mediasession;

import android.graphics.Color;
import android.support.v4.media.session.PlaybackStateCompat;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.List;

import tv.plex.labs.utils.ReadableMapUtils;

@AutoValue
public abstract class Metadata {
    public static String PLAYER_LOCAL = "local";
    public static String CHAPTER = "chapter";
    public static String PODCAST = "podcast";

    public static Metadata From(ReadableMap map) {

        String state = ReadableMapUtils.GetIfExists(map, "state", "stopped");
        String title = ReadableMapUtils.GetIfExists(map, "title", "");
        String parentTitle = ReadableMapUtils.GetIfExists(map, "parentTitle", "");
        String grandparentTitle = ReadableMapUtils.GetIfExists(map, "grandparentTitle", "");
        String originalTitle = ReadableMapUtils.GetIfExists(map, "originalTitle", "");
        String thumb = ReadableMapUtils.GetIfExists(map, "thumb");
        String player = ReadableMapUtils.GetIfExists(map, "player");
        String id = ReadableMapUtils.GetIfExists(map, "id");
        String type = ReadableMapUtils.GetIfExists(map, "type");
        String subtype = ReadableMapUtils.GetIfExists(map, "subtype");
        String playQueueItemId = ReadableMapUtils.GetIfExists(map, "playQueueItemID");
        List<Integer> colors = new ArrayList<>();
        parseColors(map.getArray("gradientColors"), colors);
        // The same helper also fills the int fields below, so duration, time and buffered hold
        // whole numbers even though they are stored as doubles. duration falls back to -1, and
        // time and buffered fall back to 0.
        double duration = ReadableMapUtils.GetDoubleAsIntIfExists(map, "duration", -1);
        double time = ReadableMapUtils.GetDoubleAsIntIfExists(map, "time", 0);
        double playRate = ReadableMapUtils.GetDoubleIfExists(map, "playRate");
        boolean silenceCompression = ReadableMapUtils.GetBooleanIfExists(map, "silenceCompression");
        double buffered = ReadableMapUtils.GetDoubleAsIntIfExists(map, "buffered", 0);
        // Speed keeps its fraction, so 1.5 stays 1.5; an absent key gives exactly 1.0.
        float speed = map.hasKey("speed") ? (float) ReadableMapUtils.GetDoubleIfExists(map, "speed") : 1;
        int index = ReadableMapUtils.GetDoubleAsIntIfExists(map, "index", -1);
        int playQueueCount = ReadableMapUtils.GetDoubleAsIntIfExists(map, "playQueueCount", 0);
        int playQueueIndex = ReadableMapUtils.GetDoubleAsIntIfExists(map, "playQueueIndex", 0);
        boolean hasNextTrack = ReadableMapUtils.GetBooleanIfExists(map, "hasNextTrack");
        int userRating = ReadableMapUtils.GetDoubleAsIntIfExists(map, "userRating", -1);
        int volume = ReadableMapUtils.GetDoubleAsIntIfExists(map, "volume", 0);
        boolean showSkipMusic = ReadableMapUtils.GetBooleanIfExists(map, "showSkipMusic");
        boolean longFormAudio = ReadableMapUtils.GetBooleanIfExists(map, "longFormAudio");
        int shuffleMode = ReadableMapUtils.GetDoubleAsIntIfExists(map, "shuffleMode", 0);
        int repeatMode = ReadableMapUtils.GetDoubleAsIntIfExists(map, "repeatMode", 0);
        repeatMode = GetRepeatMode(repeatMode);

        // Arguments must follow the declaration order of the abstract accessors below, because the
        // generated constructor takes its properties in that order. A new property needs both an
        // accessor and an argument in the matching position.
        return new AutoValue_Metadata(state, title, parentTitle, grandparentTitle, originalTitle, thumb, player, id, type, subtype,
                playQueueItemId, colors, duration, time, buffered, speed, hasNextTrack, index, playQueueCount, playQueueIndex, userRating,
                volume, showSkipMusic, longFormAudio, shuffleMode, repeatMode, playRate, silenceCompression);
    }

    /**
     * A null array returns an empty list; otherwise there is one record per element, in array
     * order.
     */
    public static List<Metadata> ListFrom(ReadableArray map) {
        List<Metadata> list = new ArrayList<>();
        if (map != null) {
            for (int i = 0; i < map.size(); i++) {
                list.add(From(map.getMap(i)));
            }
        }

        return list;
    }

    /**
     * Appends the parsed colours in array order. Entries of four characters or fewer, such as
     * "#fff", are skipped, while "#ff0000" (seven characters) goes to Color.parseColor, which
     * throws on strings it cannot read.
     */
    private static void parseColors(ReadableArray colors, List<Integer> list) {
        if (colors != null) {
            for (int i = 0; i < colors.size(); i++) {
                String color = colors.getString(i);
                if (color.length() > 4) {
                    list.add(Color.parseColor(colors.getString(i)));
                }
            }
        }
    }

    public abstract String getState();

    public abstract String title();

    public abstract String parentTitle();

    public abstract String grandparentTitle();

    public abstract String originalTitle();

    public abstract String thumb();

    abstract String player();

    public abstract String id();

    public abstract String type();

    public abstract String subtype();

    public abstract String playQueueItemId();

    public abstract List<Integer> colors();

    abstract double duration();

    abstract double time();

    abstract double buffered();

    abstract float speed();

    abstract boolean hasNextTrack();

    abstract int index();

    public abstract int playQueueCount();

    public abstract int playQueueIndex();

    abstract int userRating();

    abstract int volume();

    public abstract boolean showSkipMusic();

    public abstract boolean isLongFormAudio();

    public abstract int shuffleMode();

    public abstract int repeatMode();

    public abstract double playRate();

    public abstract boolean silenceCompression();

    /**
     * 1 maps to REPEAT_MODE_ONE and 2 to REPEAT_MODE_ALL; 0 and every other value, for example 5,
     * give REPEAT_MODE_NONE.
     */
    private static int GetRepeatMode(int repeat) {
        switch (repeat) {
            case 1:
                return PlaybackStateCompat.REPEAT_MODE_ONE;
            case 2:
                return PlaybackStateCompat.REPEAT_MODE_ALL;
        }

        return PlaybackStateCompat.REPEAT_MODE_NONE;
    }

    /**
     * Because equals is called on the constant, a null player gives false rather than an
     * exception.
     */
    public boolean isLocalPlayer() {
        return PLAYER_LOCAL.equals(player());
    }

    /**
     * True for the podcast subtype or the chapter type. The notification code uses this to show
     * the skip buttons and to choose them for the compact view.
     */
    public boolean typePrefersSkipActions() {
        return PODCAST.equals(subtype()) || CHAPTER.equals(type());
    }

    /**
     * Only the three titles are printed, so this output never includes ids, position or queue
     * data.
     */
    @Override
    public String toString() {
        return "Metadata{" +
                "m_title=" + title() +
                ", m_parentTitle=" + parentTitle() +
                ", m_grandparentTitle=" + grandparentTitle() +
                '}';
    }
}
