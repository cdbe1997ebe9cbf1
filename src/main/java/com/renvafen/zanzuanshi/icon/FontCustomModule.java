/*
 * Describes an icon font for Iconify: the path of the font file and the icons it maps, which are
 * every constant of the Icons enum.
 */
package com.renvafen.zanzuanshi.icon;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public final class FontCustomModule implements IconFontDescriptor {
    private static final String TTF_NAME = "css/fonts/iconfont.ttf";

    @Override
    public String ttfFileName() {
        return TTF_NAME;
    }

    @Override
    public Icon[] characters() {
        return Icons.values();
    }
}
