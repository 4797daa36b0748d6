/*
 * Crops the image whose file path arrives in the "path" extra. onCreate decodes and shows the
 * image. A tap on commit cuts a centred region, square by default or 4:3 when "type" is 1. It
 * writes the region as a PNG under Constants.IMG_PATH and returns RESULT_OK with the new file in
 * the same "path" extra. Back finishes with no result.
 */
package com.telsano.naerguang.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.R;
import com.telsano.naerguang.tools.ToastTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：头像取居中的正方形，主题图片（type 1）取居中的 4:3，保存为 PNG 后返回 "path"
 */
public class ClipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Non-null whenever onClick runs, because onCreate finishes the activity when decoding fails.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        String path = getIntent().getStringExtra("path");
        // decodeFile gives null for an unreadable or non-image file, so a missing extra and a bad
        // file end in the same toast and finish.
        bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            ToastTool.showToast(this, "无法读取图片");
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.img)).setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        // Any click other than back is treated as commit.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = w, ch = h;
        if (getIntent().getIntExtra("type", 0) == 1) {
            // Worked: a 1000x600 image gives 3000 > 2400, so the width becomes 600*4/3 = 800 and
            // the height stays 600. A 600x1000 image gives 1800 <= 4000, so the height becomes
            // 600*3/4 = 450.
            if (w * 3 > h * 4) cw = h * 4 / 3; else ch = w * 3 / 4;
        } else {
            // The square uses the shorter side, e.g. 1000x600 gives 600x600.
            cw = ch = Math.min(w, h);
        }
        // Offsets centre the crop; for 1000x600 cut to 800x600 the left edge is 100 and the top is
        // 0.
        Bitmap clip = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // The millisecond timestamp gives each saved crop its own file name.
        File file = new File(Constants.IMG_PATH + "clip_" + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            clip.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ToastTool.showToast(this, "保存失败");
            return;
        }
        // Sends back the incoming intent, so its other extras return too, with "path" overwritten
        // by the cropped file.
        setResult(RESULT_OK, getIntent().putExtra("path", file.getPath()));
        finish();
    }
}
