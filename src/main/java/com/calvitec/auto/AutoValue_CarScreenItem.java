/*
 * Value type for one screen entry: title, id, an optional thumb and two flags, with equality and
 * hashing over all five. Title and id are required and fail at once when null, while thumb may be
 * null.
 */
package com.calvitec.auto;

final class AutoValue_CarScreenItem extends CarScreenItem {

  private final String title;
  private final String id;
  private final String thumb;
  private final boolean playable;
  private final boolean container;

  AutoValue_CarScreenItem(
      String title,
      String id,
      String thumb,
      boolean playable,
      boolean container) {
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    // thumb is the one nullable field, so it gets no check here and needs null-aware handling in
    // equals and hashCode.
    this.thumb = thumb;
    this.playable = playable;
    this.container = container;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String thumb() {
    return thumb;
  }

  @Override
  public boolean playable() {
    return playable;
  }

  @Override
  public boolean container() {
    return container;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CarScreenItem) {
      CarScreenItem that = (CarScreenItem) o;
      return (this.title.equals(that.title()))
          && (this.id.equals(that.id()))
          && ((this.thumb == null) ? (that.thumb() == null) : this.thumb.equals(that.thumb()))
          && (this.playable == that.playable())
          && (this.container == that.container());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    // A null thumb contributes 0, and the booleans use 1231 and 1237, the values Boolean.hashCode
    // returns, so items that are equal always hash alike.
    h$ ^= (thumb == null) ? 0 : thumb.hashCode();
    h$ *= 1000003;
    h$ ^= playable ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= container ? 1231 : 1237;
    return h$;
  }

}
