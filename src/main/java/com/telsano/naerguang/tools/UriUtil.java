/*
 * Turns an image Uri into a file path for the file and content schemes.
 */
package com.telsano.naerguang.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtil {
    /**
     * 由 file 或 content 的 Uri 取得文件路径，取不到时返回 null
     */
    public static String getPath(Context context, Uri uri) {
        // A null Uri gives null instead of throwing.
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // For the file scheme, the path part is the file path itself.
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // For the content scheme, the provider is asked for the MediaStore DATA column. The
            // result is null if no cursor or no row comes back.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    // Closed in finally, so the cursor is released on the return path as well.
                    cursor.close();
                }
            }
        }
        // Other schemes, and content queries without a row, end here.
        return null;
    }
}
