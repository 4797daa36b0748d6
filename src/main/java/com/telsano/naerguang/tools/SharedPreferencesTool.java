/*
 * Reads and writes small pieces of app state in private SharedPreferences files. A per-activity
 * first-run flag lives in "AtyIsFirstRun"; login fields, the cached area list and the current
 * user's info live as JSON in "user". Gson turns the stored JSON strings into entity objects and
 * back, so getMyInfo reads what putMyInfo wrote.
 */
package com.telsano.naerguang.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telsano.naerguang.entity.ResponseArea;
import com.telsano.naerguang.entity.ResponseUserInfo;
import com.google.gson.Gson;

import java.util.List;

public class SharedPreferencesTool {
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The flag is keyed by the activity's local class name, so each activity class has its own.
     * The first call returns true and stores false, and later calls return false. apply() writes
     * to disk asynchronously, but the in-memory value changes at once, so an immediate second call
     * already sees false.
     */
    public static boolean activityIsFirstRun(Activity aty) {
        String s = "AtyIsFirstRun";
        SharedPreferences preferences = aty.getSharedPreferences(s, Context.MODE_PRIVATE);
        boolean isFirst = preferences.getBoolean(aty.getLocalClassName(), true);
        preferences.edit().putBoolean(aty.getLocalClassName(), false).apply();
        return isFirst;
    }

    /**
     * Counts as logged in only when both account and token are non-empty. A missing key reads as
     * "" and counts as logged out.
     */
    public static boolean hasLogin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String account = preferences.getString("account", "");
        String token = preferences.getString("token", "");
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);
    }

    /**
     * Parses the JSON cached under "responseAreaCache" and returns the list nested in its data.
     */
    public static List<ResponseArea.Area> getArea(Context context){
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        ResponseArea responseArea = new Gson().fromJson(preferences.getString("responseAreaCache", ""), ResponseArea.class);
       return  responseArea.getData().getCache();
    }

    public static ResponseUserInfo.UserInfo getMyInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String json = preferences.getString("userInfo", "");
        // Gson returns null here when nothing has been stored yet, because the default is "".
        return new Gson().fromJson(json, ResponseUserInfo.UserInfo.class);
    }

    public static void putMyInfo(Context context, ResponseUserInfo.UserInfo info) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        preferences.edit().putString("userInfo", new Gson().toJson(info)).apply();
    }
}
