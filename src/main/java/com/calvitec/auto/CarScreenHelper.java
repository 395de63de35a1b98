/*
 * Converts a screen map from the JavaScript side into a CarScreen, decides whether a cached screen
 * can answer a root request, and builds the key parameter for screen requests.
 */
package com.calvitec.auto;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.calvitec.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class CarScreenHelper {

  public static CarScreen CreateFrom(ReadableMap screen) {
    ReadableArray items = screen.getArray("items");
    // A missing items array rejects the whole screen with null, and setScreen then keeps its
    // previous screen.
    if (items == null) {
      Logger.i("[CarScreenHelper] Screen updated with null items, returning null.");
      return null;
    }

    String key = ResolveKey(screen);
    Logger.i("[CarScreenHelper] Screen updated with key of %s.", key);

    // Not reachable, since ResolveKey never returns null.
    if (key == null) {
      return null;
    }

    List<CarScreenItem> screenItems = new ArrayList<>();
    for (int i = 0; i < items.size(); i++) {
      ReadableMap item = items.getMap(i);
      // Null entries are dropped, so the screen can hold fewer items than the array.
      if (item != null) {
        screenItems.add(CarScreenItem.From(item));
      }
    }
    return CarScreen.From(key, screenItems);
  }

  static boolean IsRoot(CarScreen carScreen, String toKey) {
    // True only when the requested key is the root key and a cached screen has items; the cached
    // screen's own id is not compared.
    return carScreen != null && CarScreenManager.ROOT_KEY.equals(toKey) && !carScreen.items().isEmpty();
  }

  private static String ResolveKey(ReadableMap screen) {
    // A missing or empty key maps to the root key, so "" becomes "root".
    return TextUtils.isEmpty(screen.getString("key"))
      ? CarScreenManager.ROOT_KEY : screen.getString("key");
  }

  static WritableMap CreateParams(String key) {
    WritableMap params = Arguments.createMap();
    params.putString("key", key);
    return params;
  }
}
