// Stand-in for xUtils 2's BitmapUtils (not served by any registry here): only the constructor is called.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
    private final Context context;
    private final String diskCachePath;
    private final float memoryCachePercent;

    public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent) {
        this.context = context;
        this.diskCachePath = diskCachePath;
        this.memoryCachePercent = memoryCachePercent;
    }
}
