/*
 * Abstract value for one browsable car screen, built through From and turned into media-browser
 * items by createMediaItems. Each item's id becomes its media id, which the browser sends back as
 * the parent id when a browsable item is opened.
 */
package com.calvitec.auto;

import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.List;

@AutoValue
public abstract class CarScreen {

  public static CarScreen From(String id, List<CarScreenItem> items) {
    return new AutoValue_CarScreen(id, items);
  }

  public abstract String id();

  public abstract List<CarScreenItem> items();

  List<MediaBrowserCompat.MediaItem> createMediaItems() {
    List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
    for (CarScreenItem carScreenItem : items()) {
      MediaDescriptionCompat.Builder descriptionBuilder = new MediaDescriptionCompat.Builder();
      descriptionBuilder.setMediaId(carScreenItem.id());
      descriptionBuilder.setTitle(carScreenItem.title());
      String thumb = carScreenItem.thumb();
      // A null or empty thumb leaves the icon unset instead of parsing an empty URI.
      if (!TextUtils.isEmpty(thumb)) {
        descriptionBuilder.setIconUri(Uri.parse(thumb));
      }
      // container decides the flag on its own: a container is only browsable, and anything else is
      // only playable, even when playable is false.
      int flags = carScreenItem.container()
          ? MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
          : MediaBrowserCompat.MediaItem.FLAG_PLAYABLE;
      MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(descriptionBuilder.build(), flags);
      mediaItems.add(mediaItem);
    }
    return mediaItems;
  }

  @Override
  public String toString() {
    return String.format("CarScreen{%s}", id());
  }
}
