/*
 * Image-loader displayer that draws images as circles; the one-argument form adds a white border
 * of the given width.
 */
package com.telsano.naerguang.tools;

import android.graphics.Color;

/**
 * 圆形头像，可带白色描边
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
    public CircleBitmapDisplayer() {
        super();
    }

    public CircleBitmapDisplayer(int strokeWidth) {
        super(Color.WHITE, strokeWidth);
    }
}
