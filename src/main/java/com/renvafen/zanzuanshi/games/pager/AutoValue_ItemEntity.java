/*
 * Immutable holder for one carousel item's id and three strings. The constructor rejects null
 * strings, so equals, hashCode and toString can dereference them without checks. Two items are
 * equal when all four components match.
 */
package com.renvafen.zanzuanshi.games.pager;

final class AutoValue_ItemEntity extends ItemEntity {
  private final int id;

  private final String preview;

  private final String design;

  private final String brand;

  AutoValue_ItemEntity(
      int id,
      String preview,
      String design,
      String brand) {
    this.id = id;
    // Each string is checked in declaration order, so the first null argument is the one named in
    // the exception message.
    if (preview == null) {
      throw new NullPointerException("Null preview");
    }
    this.preview = preview;
    if (design == null) {
      throw new NullPointerException("Null design");
    }
    this.design = design;
    if (brand == null) {
      throw new NullPointerException("Null brand");
    }
    this.brand = brand;
  }

  @Override
  public int id() {
    return id;
  }

  @Override
  public String preview() {
    return preview;
  }

  @Override
  public String design() {
    return design;
  }

  @Override
  public String brand() {
    return brand;
  }

  @Override
  public String toString() {
    return "ItemEntity{"
        + "id=" + id + ", "
        + "preview=" + preview + ", "
        + "design=" + design + ", "
        + "brand=" + brand
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ItemEntity) {
      ItemEntity that = (ItemEntity) o;
      return (this.id == that.id())
           && (this.preview.equals(that.preview()))
           && (this.design.equals(that.design()))
           && (this.brand.equals(that.brand()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, and for each component multiplies by 1000003 and then XORs in that component's
    // hash, so the result depends on the order of the components as well as their values.
    int h = 1;
    h *= 1000003;
    h ^= id;
    h *= 1000003;
    h ^= preview.hashCode();
    h *= 1000003;
    h ^= design.hashCode();
    h *= 1000003;
    h ^= brand.hashCode();
    return h;
  }
}
