/*
 * Displayer that draws images with rounded corners of the given radius in pixels, passing straight
 * to the image loader's RoundedBitmapDisplayer.
 */
package com.telsano.naerguang.tools;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 圆角图片
 */
public class RoundBitmapDisplayer extends RoundedBitmapDisplayer {
    public RoundBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
