/*
 * Logs a user in by phone number over HTTP and logs out, both working from an Activity context
 * that the code casts and finishes. A successful login stores the token and account, saves profile
 * data, opens the main screen and starts a Rong connection. Logout either reopens login or clears
 * the token and reopens the main screen, then finishes all tracked activities.
 */
package com.telsano.naerguang.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.activity.LoginActivity;
import com.telsano.naerguang.activity.MainActivity;
import com.telsano.naerguang.entity.ResponseLogin;
import com.telsano.naerguang.view.NormalDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class LogTool {

	/**
	 * The account is URL-encoded into the query string. The context must be an Activity, because
	 * both callbacks cast it in order to finish the screen.
	 */
	public static void login(final Context context, final String account) {
		httpUtils = MyApplication.getHttpUtils();
		String url = "http://api.service.example/v1/user/login?dev=Android";
		url += "&phone=" + Uri.encode(account);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException e, String s) {
				// The failure dialog has only one button, and pressing it closes the calling
				// activity.
				NormalDialog dialog = new NormalDialog(context);
				dialog.setContent("无法连接到服务器");
				dialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity) context).finish();
					}
				});
				dialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				ResponseLogin responseLogin = new Gson().fromJson(
						responseInfo.result.toString(), ResponseLogin.class);
				// 获取返回的code和key
				if (!ResponseCodeUtil.dealWithCode(context,
						responseLogin.getCode())) {
					return;
				}
				String token = responseLogin.getToken();
				// The token is kept in memory through Constants and also saved in the private
				// "user" preferences, so both hold the same value.
				Constants.setToken(token);
				preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
				preferences.edit().putString("account", account).apply();
				// 把key保存到preferences
				preferences.edit().putString("token", token).apply();

				SharedPreferencesTool.putMyInfo(context,
						responseLogin.getData());

				context.startActivity(new Intent(context, MainActivity.class));
				RongIMUtils.connectRong(context);
				((Activity) context).finish();
			}
		});
	}

	/**
	 * These fields are static and shared by the class, and login reassigns both on every call.
	 */
	static SharedPreferences preferences;
	static HttpUtils httpUtils;

	public static void logout(Context context,boolean retry) {
		SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		Intent intent = null;
		// With retry set, the stored token is kept and the login screen opens. Otherwise the token
		// is removed with a blocking commit before the main screen opens.
		if (retry){
			intent = new Intent(context,LoginActivity.class);
		}else {
			preferences.edit().remove("token").commit();
			intent = new Intent(context,MainActivity.class);
		}
		intent.putExtra("retry",retry);
		context.startActivity(intent);
		((Activity)context).finish();

		//关闭所有打开的Activity
		for (Activity aty :MyApplication.activities){
			aty.finish();
		}
		// A new empty list replaces the old one, so the finished activities are no longer held in
		// it.
		MyApplication.activities = new ArrayList<Activity>();
	}
}
