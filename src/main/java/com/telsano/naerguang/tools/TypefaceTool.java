/*
 * Loads one of two bundled asset fonts by constant. It falls back to the system default font for
 * an unknown constant or a failed load.
 */
package com.telsano.naerguang.tools;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceTool {
    public static final int TYPE_FZLTHJW = 0;
    public static final int TYPE_FZLTXIHJW = 1;

    /**
     * Creates a new Typeface on every call; nothing is cached. Any RuntimeException from
     * createFromAsset, such as a missing font file, yields Typeface.DEFAULT.
     */
    public static Typeface getTypeface(Context context, int tf) {
        Typeface tt;
        try {
            switch (tf) {
                case TYPE_FZLTHJW:
                    tt = Typeface.createFromAsset(context.getAssets(), "fonts/FZLTHJW.ttf");
                    break;
                case TYPE_FZLTXIHJW:
                    tt = Typeface.createFromAsset(context.getAssets(), "fonts/FZLTXIHJW.ttf");
                    break;
                default:
                    tt = Typeface.DEFAULT;
                    break;
            }
        } catch (RuntimeException e) {
            tt = Typeface.DEFAULT;
            e.printStackTrace();
        }
        return tt;
    }
}
