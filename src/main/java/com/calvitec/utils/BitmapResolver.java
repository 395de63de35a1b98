package com.calvitec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import com.calvitec.log.Logger;

import java.io.InputStream;
import java.net.URL;

/**
 * Resolves image URLs (http, https or file) to bitmaps, keeping the fetched ones in memory so
 * that later users find them without fetching again.
 */
public class BitmapResolver {
  /**
   * The limit is 32 MiB of pixel data, not 32 entries, because sizeOf counts bytes; a 1000x1000
   * ARGB_8888 bitmap takes 4,000,000 of them.
   */
  private static final LruCache<String, Bitmap> g_cache = new LruCache<String, Bitmap>(32 * 1024 * 1024) {
    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
      return bitmap.getByteCount();
    }
  };

  /**
   * Returns the cached image, or fetches and caches it; null when it cannot be had.
   */
  public static Bitmap Get(Context context, String url) {
    Bitmap bitmap = GetFromCache(context, url);
    if (bitmap != null) {
      return bitmap;
    }

    try (InputStream stream = new URL(url).openStream()) {
      bitmap = BitmapFactory.decodeStream(stream);
    } catch (Exception e) {
      Logger.w("[BitmapResolver] Could not fetch " + url + ": " + e);
      return null;
    }

    if (bitmap != null) {
      g_cache.put(url, bitmap);
    }
    return bitmap;
  }

  /**
   * Reads only the cache, or the file itself for a file:// URL; never fetches.
   */
  public static Bitmap GetFromCache(Context context, String url) {
    Bitmap bitmap = g_cache.get(url);
    if (bitmap == null && url.startsWith("file://")) {
      bitmap = BitmapFactory.decodeFile(Uri.parse(url).getPath());
    }
    return bitmap;
  }
}
