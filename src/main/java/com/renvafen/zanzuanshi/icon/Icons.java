/*
 * Four icons for the bottom bar, each constant paired with one glyph character. key() turns a
 * constant name such as icon_play into the lookup key icon-play.
 */
package com.renvafen.zanzuanshi.icon;

import com.joanzapata.iconify.Icon;

/**
 * 自定义字体图标，布局中以 {icon-xxx} 使用
 */
public enum Icons implements Icon {
    // 底部栏：玩乐
    icon_play('\u23e9'),
    // 底部栏：活动
    icon_active('\u2b50'),
    // 底部栏：商城
    icon_shop('\u2666'),
    // 底部栏：我的
    icon_user('\u263a');

    private final char character;

    Icons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }
}
