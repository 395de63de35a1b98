/*
 * Keeps media session metadata for the current item and pushes each rebuilt MediaMetadataCompat to
 * one weakly held listener. onMetadataUpdate parses the payload and skips it when it matches the
 * stored item. Otherwise it stores the item, builds metadata without images and notifies. It then
 * loads the thumb and art from BitmapResolver's cache, rebuilding and notifying once per image.
 * All building happens under m_Lock on one shared builder, and the result of the last build is
 * kept as m_previousMetadata.
 */
package com.calvitec.mediasession;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.google.auto.value.AutoValue;
import com.calvitec.log.Logger;
import com.calvitec.utils.BitmapResolver;
import com.obvotia.plex.treble.State;
import com.obvotia.plex.treble.Treble;

import java.lang.ref.WeakReference;

public class MediaMetadataManager {
  public interface MetadataListener {
    void onMetadataChanged(MediaMetadataCompat metadata);
  }

  /**
   * Pairs an image kind with its bitmap. The bitmap is null when the path is missing or the cache
   * load failed.
   */
  @AutoValue
  static abstract class Resource {
    static Resource From(Type type, Bitmap bitmap) {
      return new AutoValue_MediaMetadataManager_Resource(type, bitmap);
    }
    enum Type {
      Art, Thumb
    }
    abstract Type getType();
    abstract Bitmap getBitmap();
  }

  /**
   * Taken again inside buildAndCacheMediaMetadata while onMetadataUpdate already holds it; this
   * works because Java monitors are reentrant.
   */
  private static final Object m_Lock = new Object();
  /**
   * One builder is reused, so keys put for an earlier item persist unless overwritten; the track
   * number and both images are written for every item.
   */
  private final MediaMetadataCompat.Builder m_builder = new MediaMetadataCompat.Builder();
  /**
   * Held weakly, so registering a listener does not keep it alive; setListener replaces any
   * earlier one.
   */
  private WeakReference<MetadataListener> m_metadataListener;
  private MediaMetadataCompat m_previousMetadata;
  private Metadata m_metadata;

  /**
   * Returns the most recent build, or null before any item has been accepted.
   */
  public MediaMetadataCompat getCurrentMetadata() {
    return m_previousMetadata;
  }

  public void setListener(MetadataListener listener) {
    m_metadataListener = new WeakReference<>(listener);
  }

  public void removeListener() {
    if (m_metadataListener != null) {
      m_metadataListener.clear();
      m_metadataListener = null;
    }
  }

  public void onMetadataUpdate(Context context, State state, ReadableMap payload) {
    synchronized (m_Lock) {
      // ignore if not valid
      Metadata metadata = getMetadata(payload);
      if (metadata == null) return;

      // detect changes
      String newIdentifier = state.identifier;
      // A null thumb or art in the new payload is not compared. For example, with the same id, an
      // old thumb "a" and a new null thumb, the item counts as the same and the update is skipped.
      boolean isSameItem = m_metadata != null;
      if (isSameItem) {
        if (metadata.id() != null) {
          isSameItem = metadata.id().equals(m_metadata.id());
        }
        if (isSameItem && metadata.thumb() != null) {
          isSameItem = metadata.thumb().equals(m_metadata.thumb());
        }
        if (isSameItem && metadata.art() != null) {
          isSameItem = metadata.art().equals(m_metadata.art());
        }
      }

      Logger.d("[MediaMetadataManager] onMetadataUpdate state: (%s) newIdentifier: (%s), isSameItem: (%s)", state.state, newIdentifier, isSameItem);
      if (isSameItem) {
        return;
      }

      Logger.i("[MediaMetadataManager] Building metadata for (%s) and fetching thumbnail.", newIdentifier);
      m_metadata = metadata;
      // Passes no resource, so this build can still carry the previous item's bitmaps until
      // resolveBitmap overwrites them. state.identifier becomes the media id.
      m_previousMetadata = buildAndCacheMediaMetadata(newIdentifier, null);

      // notify the listener of the new metadata
      notifyListener(m_previousMetadata);

      // Thumb is resolved before art, and each triggers its own rebuild and notification, so a new
      // item produces three listener calls.
      resolveBitmap(context, metadata.thumb(), Resource.Type.Thumb);
      resolveBitmap(context, metadata.art(), Resource.Type.Art);
    }
  }

  private void resolveBitmap(
      Context context,
      String imagePath,
      Resource.Type type)
  {
    Bitmap bitmap = null;
    // A null path skips the cache lookup, but a resource is still built with a null bitmap.
    if (imagePath != null) {

      bitmap = BitmapResolver.GetFromCache(context, imagePath);
      if (bitmap == null) {
        Logger.d("[MediaMetadataManager] Tried to use cached %s file (%s), but it couldn't be loaded :(", type, imagePath);
      }
    }

    // rebuild the metadata with the resolved image, even if it is missing
    buildAndCacheResource(Resource.From(type, bitmap));
  }

  private void buildAndCacheResource(Resource resource) {
    // getCurrentId reuses the media id of the last build, so image rebuilds keep the identifier
    // set by onMetadataUpdate.
    notifyListener(buildAndCacheMediaMetadata(getCurrentId(), resource));
  }

  /**
   * Reads the weak reference once, so a listener that has been collected is skipped.
   */
  private void notifyListener(MediaMetadataCompat metadata) {
    MetadataListener listener = m_metadataListener != null ? m_metadataListener.get() : null;
    if (listener != null) {
      listener.onMetadataChanged(metadata);
    }
  }

  private Metadata getMetadata(ReadableMap payload) {
    // payloads without an id are ignored
    if (payload.isNull("id")) {
      Logger.d("[MediaMetadataManager] Ignoring payload with no id %s.", payload);
      return null;
    }

    Metadata metadata = Metadata.From(payload);

    if (metadata == null) {
      Logger.i("[MediaMetadataManager] Could not create valid metadata from payload: (%s).", payload);
      return null;
    }
    Logger.i("[MediaMetadataManager] New metadata for title(%s), payload: (%s)", payload.getString("title"), payload);
    return metadata;
  }

  // utilities
  private String getCurrentId() {
    // Null until the first build, which leaves the media id unchanged in the builder.
    return m_previousMetadata != null
      ? m_previousMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
      : null;
  }

  /**
   * Build and return the {@link MediaMetadataCompat}
   */
  private MediaMetadataCompat buildAndCacheMediaMetadata(String currentId, Resource resource) {
    synchronized (m_Lock) {
      boolean hasResource = resource != null;
      Logger.i("[MediaMetadataManager] buildAndCacheMediaMetadata for (%s) from (%s). Has resource: (%s)", currentId, m_metadata, hasResource);

      String title = "";
      String album = "";
      String artist = "";
      if (m_metadata != null) {
          title = m_metadata.title();
          album = m_metadata.parentTitle();
          artist = m_metadata.grandparentTitle();
      }

      m_builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
      m_builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album);
      m_builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);

      m_builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, m_metadata.playQueueCount());

      // Converts the duration from seconds to milliseconds and truncates the fraction: 215.5
      // becomes 215500.
      m_builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (long) (Treble.state().duration * 1000.0));

      // Index 0 or lower sets no track number, so 0 replaces an earlier item's.
      m_builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, m_metadata.index() > 0 ? m_metadata.index() : 0);

      // Set the id.
      if (!TextUtils.isEmpty(currentId)) {
          m_builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentId);
      }

      if (resource != null) {
        // Art goes under METADATA_KEY_ART and Thumb under METADATA_KEY_ALBUM_ART. A null bitmap is
        // still put, which replaces the earlier item's image.
        String key =
          resource.getType() == Resource.Type.Art
            ? MediaMetadataCompat.METADATA_KEY_ART
            : MediaMetadataCompat.METADATA_KEY_ALBUM_ART;
        m_builder.putBitmap(key, resource.getBitmap());
      }

      m_previousMetadata = m_builder.build();
    }

    return m_previousMetadata;
  }

  public static MediaMetadataManager GetInstance()
  {
    return Singleton.m_Instance;
  }

    /**
     * Class initialization creates the instance once, on the first call to GetInstance.
     */
    private static class Singleton
    {
        private static final MediaMetadataManager m_Instance = new MediaMetadataManager();
    }

}
