/*
 * Shows the signed-in user's QR code: onCreate binds the views, builds a follow link carrying the
 * id from the stored profile and renders it into the image view, and the back arrow closes the
 * screen with RESULT_OK.
 */
package com.telsano.naerguang.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.telsano.naerguang.R;
import com.telsano.naerguang.tools.DensityUtil;
import com.telsano.naerguang.tools.QRUtil;
import com.telsano.naerguang.tools.SharedPreferencesTool;

public class MyQRActivity extends BaseSlidingActivity implements View.OnClickListener{
    private ImageView back, img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr);
        setSystemBarColor(ContextCompat.getColor(this, R.color.red));
        init();
        String url = "http://api.app.example/v1/follow/addfollowb?id="+ SharedPreferencesTool.getMyInfo(this).getId();
        // The 266dp side is converted to pixels for the current screen by DensityUtil before the
        // QR image is drawn at that size.
        QRUtil.createQRImage(url, img, DensityUtil.dip2px(this, 266));
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        img = (ImageView) findViewById(R.id.img);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
