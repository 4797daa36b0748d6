/*
 * Shows a web page chosen by the integer "web" extra: onCreate reads the extra and binds the
 * views, then the switch sets the title and URL for a known page type before the WebView loads it.
 * Coming back to the screen reloads the page, and the back arrow defers to normal back handling.
 */
package com.telsano.naerguang.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.R;

public class WebActivity extends BaseSlidingActivity implements View.OnClickListener {
    private ImageView back;
    private TextView tv_title, tv_function;
    private WebView webView;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setSystemBarColor(ContextCompat.getColor(this, R.color.red));
        // -1 is used when the extra is absent, which matches no case and falls to default.
        type = getIntent().getIntExtra("web", -1);
        init();
        String url = getIntent().getStringExtra("url");
        switch (type){
            case Constants.WEB_AGREEMENT:
                tv_title.setText(getString(R.string.agreement_title));
                // The agreement page ignores any "url" extra, since this fixed address replaces
                // it.
                url = "http://api.app.example/v1/Agreement/AgreementC?dev=Android";
                break;
            default:
                finish();
                break;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the user returns from another activity, so the page is fetched again
        // each time the screen comes back into view.
        webView.reload();
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_function = (TextView) findViewById(R.id.tv_function);
        webView = (WebView) findViewById(R.id.webView);

        back.setOnClickListener(this);
        // onClick only tests for back, so taps on tv_function reach the listener but do nothing.
        tv_function.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            onBackPressed();
        }

    }
}
