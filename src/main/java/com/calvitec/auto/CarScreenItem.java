/*
 * Abstract value for one entry of a car screen, read by From from a JavaScript-side map in which
 * the key field supplies the id.
 */
package com.calvitec.auto;

import com.facebook.react.bridge.ReadableMap;
import com.google.auto.value.AutoValue;

@AutoValue
public abstract class CarScreenItem {

  public static CarScreenItem From(ReadableMap item) {
    // thumb is read only when present, so an absent thumb stays null; title and key pass straight
    // through, and the constructor rejects them if null.
    return new AutoValue_CarScreenItem(
        /* title = */ item.getString("title"),
        /* id = */ item.getString("key"),
        /* thumb = */ (item.hasKey("thumb")) ? item.getString("thumb") : null,
        /* playable = */ item.getBoolean("playable"),
        /* container = */ item.getBoolean("container")
    );
  }

  public abstract String title();

  public abstract String id();

  public abstract String thumb();

  public abstract boolean playable();

  public abstract boolean container();

  @Override
  public String toString() {
    return "CarScreenItem{title:" + title() +
        ", id:" + id() +
        ", playable" + playable() +
        ", container" + container() + "}";
  }
}
