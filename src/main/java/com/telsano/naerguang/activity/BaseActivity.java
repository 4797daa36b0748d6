/*
 * Base for the app's screens. Each instance adds itself to the shared MyApplication.activities
 * collection when it is created and removes itself when it is destroyed, so that collection holds
 * only the activities that are still alive. Subclasses also get a helper for tinting the status
 * bar.
 */
package com.telsano.naerguang.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.telsano.naerguang.MyApplication;

/**
 * 所有界面的基类：登记到 MyApplication.activities，以便退出登录时一并关闭
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate. Every add must be matched by the remove in onDestroy,
        // or a finished screen would stay referenced in the shared collection.
        MyApplication.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activities.remove(this);
    }

    /**
     * 设置状态栏颜色
     */
    public void setSystemBarColor(int color) {
        // On versions before Lollipop the colour cannot be set, so the call does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect once this flag is on the window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }
}
