/*
 * Splash screen that holds entry to the app until two things finish: a two-second timer and a
 * fetch of area data. onCreate creates the image folder, adds a launcher shortcut once per version
 * code and checks connectivity; if online it starts the fetch and the timer and reads the saved
 * login. Both events post to one Handler, and whichever arrives second moves on, through
 * LogTool.login when an account and token are stored, otherwise to MainActivity. Being offline or
 * a failed fetch shows a dialog whose button closes the splash.
 */
package com.telsano.naerguang.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.R;
import com.telsano.naerguang.entity.ResponseArea;
import com.telsano.naerguang.tools.LogTool;
import com.telsano.naerguang.tools.ToastTool;
import com.telsano.naerguang.view.NormalDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class WelcomeActivity extends Activity {
    /**
     * Assigned in cacheData and read again in the request callback to save the area cache.
     */
    private SharedPreferences preferences;
    private boolean isFirstRun;
    private boolean networkAvailable;
    private boolean isWifi;
    /**
     * delayOver is set by message 0 when the delay ends, and areaLoaded when the area data arrive.
     * Whichever finishes second triggers navigation.
     */
    private boolean delayOver, areaLoaded;
    private boolean hasLogin;
    private String account, token;
    private HttpUtils httpUtils;

    /**
     * Created on the main thread, so its messages run on the main looper and never before onCreate
     * returns; that is why hasLogin can be set after the timer is queued.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                delayOver = true;
            }else if(msg.what == 1){
                if(!areaLoaded){
                    showDialog();
                }
            }
            // Example: the timer fires at 2s before the data arrive, so delayOver is true but
            // nothing happens; when onSuccess posts message 1 with areaLoaded set, both flags hold
            // and navigation runs. If the data come first, message 1 skips the dialog and waits
            // for message 0.
            if (delayOver && areaLoaded)
                if (hasLogin)
                    LogTool.login(WelcomeActivity.this, account);
                else {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    finish();
                }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        File file = new File(Constants.IMG_PATH);
        if(!file.exists())
            file.mkdirs();
        onFirstRun();
        checkNetworkState(this);
        // With no active network neither the request nor the timer starts, so the only way out is
        // the dialog.
        if(!networkAvailable){
            showDialog();
        }else {
            if (!isWifi)
                ToastTool.showToast(this, "当前为非WIFI环境");
            httpUtils = MyApplication.getHttpUtils();
            cacheData();
            // Message 0 marks the end of the minimum two-second splash.
            handler.sendEmptyMessageDelayed(0, 2000);
            // Same "user" file that cacheData reads; login counts only when both account and token
            // are non-empty.
            SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
            account = preferences.getString("account", "");
            token = preferences.getString("token", "");
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
                hasLogin = false;
            } else
                hasLogin = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the delay ends starts nothing.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Its button finishes the splash with RESULT_OK; used when offline and when the area fetch
     * fails.
     */
    public void showDialog(){
        NormalDialog dialog = new NormalDialog(this);
        dialog.setContent("无法连接到服务器");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Leaves both flags false when there is no active network; isWifi is only ever set, never
     * cleared.
     */
    public void checkNetworkState(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                networkAvailable = mNetworkInfo.isAvailable();
                int type = mNetworkInfo.getType();
                if (ConnectivityManager.TYPE_WIFI == type)
                    isWifi = true;
            }
        }
    }

    public void onFirstRun() {
        PackageManager manager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The key joins the version code and a suffix, e.g. version 12 gives "12isFirstRun", so
        // each new version code counts as a first run and sends the shortcut again.
        isFirstRun = preferences.getBoolean(packageInfo.versionCode + "isFirstRun", true);
        if (isFirstRun) {
            Intent shortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.logo));
            shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            // duplicate false asks the launcher not to add a second copy of the shortcut.
            shortCut.putExtra("duplicate", false);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The shortcut launches this splash class as a main launcher entry.
            ComponentName componentName = new ComponentName(getPackageName(), this.getClass().getName());
            intent.setComponent(componentName);
            shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            sendBroadcast(shortCut);
            preferences.edit().putBoolean(packageInfo.versionCode + "isFirstRun", false).apply();
        }
    }

    private void cacheData() {
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        // Stays 0 when no cache is stored; otherwise it is the cache_number from the saved
        // response, appended to the query.
        int cacheNum = 0;
        String url = "http://api.app.example/v1/area/getAll?dev=Android&cache_number=";

        String cacheStr = preferences.getString("responseAreaCache", "");
        if(!TextUtils.isEmpty(cacheStr)){
            cacheNum = new Gson().fromJson(cacheStr, ResponseArea.class).getData().getCache_number();
        }

        url+=cacheNum;
        final int finalCacheNum = cacheNum;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Only success sets areaLoaded, so message 1 shows the server dialog, unless the
                // splash has already been left.
                ToastTool.showToast(WelcomeActivity.this, R.string.error_network);
                if (!isFinishing())
                    handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                ResponseArea responseArea = new Gson().fromJson(responseInfo.result.toString(), ResponseArea.class);
                // The body is saved only when its cache_number differs from the one sent: stored 5
                // and returned 5 skips the write, while returned 6 overwrites the cache.
                if(responseArea.getData().getCache_number()!= finalCacheNum){
                    preferences.edit().putString("responseAreaCache", responseInfo.result.toString()).commit();
                }
                // areaLoaded must be set before message 1 is posted, or the handler would show the
                // server dialog instead of moving on.
                areaLoaded = true;
                handler.sendEmptyMessage(1);
            }
        });
    }
}
