/*
 * An immutable value of MediaMetadataManager.Resource that pairs an image type with a bitmap that
 * may be null. Equality and hashing cover both fields.
 */
package com.calvitec.mediasession;

import android.graphics.Bitmap;

final class AutoValue_MediaMetadataManager_Resource extends MediaMetadataManager.Resource {

  private final MediaMetadataManager.Resource.Type type;
  private final Bitmap bitmap;

  AutoValue_MediaMetadataManager_Resource(
      MediaMetadataManager.Resource.Type type,
      Bitmap bitmap) {
    // Type is required. Bitmap may be null, and equals and hashCode treat null as a value of its
    // own.
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    this.bitmap = bitmap;
  }

  @Override
  MediaMetadataManager.Resource.Type getType() {
    return type;
  }

  @Override
  Bitmap getBitmap() {
    return bitmap;
  }

  @Override
  public String toString() {
    return "Resource{"
         + "type=" + type + ", "
         + "bitmap=" + bitmap
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares with any Resource through its getters, not only with instances of this class.
    if (o instanceof MediaMetadataManager.Resource) {
      MediaMetadataManager.Resource that = (MediaMetadataManager.Resource) o;
      return (this.type.equals(that.getType()))
           && (this.bitmap == null ? that.getBitmap() == null : this.bitmap.equals(that.getBitmap()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Each field is mixed in by multiplying by 1000003 and then XORing in the field's hash, with a
    // null bitmap counted as 0.
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    h ^= (bitmap == null) ? 0 : this.bitmap.hashCode();
    return h;
  }

}
