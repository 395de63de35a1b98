/*
 * An immutable value of Metadata holding an item's titles, image paths, id, position in the play
 * queue and queue size. Equality and hashing cover all eight fields.
 */
package com.calvitec.mediasession;

final class AutoValue_Metadata extends Metadata {

  private final String title;
  private final String parentTitle;
  private final String grandparentTitle;
  private final String thumb;
  private final String art;
  private final String id;
  private final int index;
  private final int playQueueCount;

  AutoValue_Metadata(
      String title,
      String parentTitle,
      String grandparentTitle,
      String thumb,
      String art,
      String id,
      int index,
      int playQueueCount) {
    // Title, parentTitle and id are required and throw NullPointerException when null.
    // grandparentTitle, thumb and art may be null.
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (parentTitle == null) {
      throw new NullPointerException("Null parentTitle");
    }
    this.parentTitle = parentTitle;
    this.grandparentTitle = grandparentTitle;
    this.thumb = thumb;
    this.art = art;
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    // Index and playQueueCount are stored without any range check, so any int is accepted.
    this.index = index;
    this.playQueueCount = playQueueCount;
  }

  @Override
  String title() {
    return title;
  }

  @Override
  String parentTitle() {
    return parentTitle;
  }

  @Override
  String grandparentTitle() {
    return grandparentTitle;
  }

  @Override
  String thumb() {
    return thumb;
  }

  @Override
  String art() {
    return art;
  }

  @Override
  String id() {
    return id;
  }

  @Override
  int index() {
    return index;
  }

  @Override
  int playQueueCount() {
    return playQueueCount;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Metadata) {
      Metadata that = (Metadata) o;
      // Required fields are compared with equals directly. Nullable fields match when both are
      // null or when they are equal. The two ints must match exactly.
      return (this.title.equals(that.title()))
           && (this.parentTitle.equals(that.parentTitle()))
           && (this.grandparentTitle == null ? that.grandparentTitle() == null : this.grandparentTitle.equals(that.grandparentTitle()))
           && (this.thumb == null ? that.thumb() == null : this.thumb.equals(that.thumb()))
           && (this.art == null ? that.art() == null : this.art.equals(that.art()))
           && (this.id.equals(that.id()))
           && (this.index == that.index())
           && (this.playQueueCount == that.playQueueCount());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in the
    // field's hash. Nulls count as 0 and the ints are used as they are; overflow simply wraps.
    int h = 1;
    h *= 1000003;
    h ^= this.title.hashCode();
    h *= 1000003;
    h ^= this.parentTitle.hashCode();
    h *= 1000003;
    h ^= (grandparentTitle == null) ? 0 : this.grandparentTitle.hashCode();
    h *= 1000003;
    h ^= (thumb == null) ? 0 : this.thumb.hashCode();
    h *= 1000003;
    h ^= (art == null) ? 0 : this.art.hashCode();
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.index;
    h *= 1000003;
    h ^= this.playQueueCount;
    return h;
  }

}
