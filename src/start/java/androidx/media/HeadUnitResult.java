// The start's stand-in for a car head unit (see README): receives what the media browser service
// answers for one list of children, as the browser framework's own results do.
package androidx.media;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;

import java.util.List;
import java.util.function.Consumer;

/**
 * This class sits in androidx.media because onResultSent and onErrorSent are package-private in
 * Result and can only be overridden from this package.
 */
public class HeadUnitResult extends MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> {
  private final Consumer<List<MediaBrowserCompat.MediaItem>> m_onResult;
  private final Runnable m_onError;

  public HeadUnitResult(String parentId, Consumer<List<MediaBrowserCompat.MediaItem>> onResult, Runnable onError) {
    super(parentId);
    m_onResult = onResult;
    m_onError = onError;
  }

  @Override
  void onResultSent(List<MediaBrowserCompat.MediaItem> result) {
    m_onResult.accept(result);
  }

  @Override
  void onErrorSent(Bundle extras) {
    m_onError.run();
  }
}
