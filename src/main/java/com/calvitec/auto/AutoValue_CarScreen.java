/*
 * Value type holding a screen id and its item list, with equality and hashing over both. Either
 * field being null fails at once in the constructor, and the list is kept as given.
 */
package com.calvitec.auto;

import java.util.List;

final class AutoValue_CarScreen extends CarScreen {

  private final String id;
  private final List<CarScreenItem> items;

  AutoValue_CarScreen(
      String id,
      List<CarScreenItem> items) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (items == null) {
      throw new NullPointerException("Null items");
    }
    this.items = items;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public List<CarScreenItem> items() {
    return items;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality accepts any CarScreen and compares through its accessors, so it is not tied to this
    // exact class.
    if (o instanceof CarScreen) {
      CarScreen that = (CarScreen) o;
      return (this.id.equals(that.id()))
          && (this.items.equals(that.items()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field's hash is mixed in order by multiplying and then xoring, so the same values in
    // swapped fields give a different hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= items.hashCode();
    return h$;
  }

}
