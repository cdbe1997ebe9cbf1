/*
 * Describes one carousel item: its goods id, a preview image address, a design image address and a
 * brand label, built through create, which rejects null strings.
 */
package com.renvafen.zanzuanshi.games.pager;

import com.google.auto.value.AutoValue;

/**
 * PagerActivity使用的数据项
 */
@AutoValue
abstract class ItemEntity {

  public abstract int id();

  public abstract String preview();

  // 设计稿
  public abstract String design();

  public abstract String brand();

  public static ItemEntity create(int id, String preview, String design, String brand) {
    return new AutoValue_ItemEntity(id, preview, design, brand);
  }
}
