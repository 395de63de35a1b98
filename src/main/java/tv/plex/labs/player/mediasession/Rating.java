/*
 * Chooses the rating button for a track from Metadata.userRating. The action offered is the next
 * step in a cycle, not the current rating.
 */
package tv.plex.labs.player.mediasession;

import com.obvotia.commonandroid.R;

import tv.plex.labs.player.player.Action;

public class Rating {

    public final int drawableResId;
    public final String action;
    public final String description;

    public Rating(String action, String description, int drawableResId) {
        this.action = action;
        this.description = description;
        this.drawableResId = drawableResId;
    }

    /**
     * A rating of 5 or more, for example 10, offers hate; 0 to 4 offers unrate; a negative value,
     * such as the -1 that From uses as its default, offers love.
     */
    public static Rating From(Metadata metadata) {
        if (metadata.userRating() >= 5) {
            return new Rating(Action.CUSTOM_ACTION_HATE_TRACK.action, "Hate this track", R.drawable.ic_like);
        } else if (metadata.userRating() < 5 && metadata.userRating() >= 0) {
            return new Rating(Action.CUSTOM_ACTION_INDIFFERENCE_TRACK.action, "Unrate this track", R.drawable.ic_dislike);
        } else {
            return new Rating(Action.CUSTOM_ACTION_LOVE_TRACK.action, "Love this track", R.drawable.ic_unrated);
        }
    }

    @Override
    public String toString() {
        return "Rating{" +
                "drawableResId=" + drawableResId +
                ", action='" + action + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
