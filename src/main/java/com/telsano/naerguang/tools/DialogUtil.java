/*
 * Builds and shows NormalDialog prompts for a missing profile, a missing login and an expired
 * login. Each prompt has two buttons, and every button dismisses its dialog after any action it
 * takes.
 */
package com.telsano.naerguang.tools;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telsano.naerguang.activity.LoginActivity;
import com.telsano.naerguang.view.NormalDialog;

public class DialogUtil {
	public static void showNeedInfoDialog(Context context){
		final NormalDialog dialog=new NormalDialog(context);
		dialog.setContent("你还未设置信息，请在信息设置后继续操作");
		dialog.setPositiveButton("前往设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 弹出 需要登录 对话框
	 *
	 * @param context
	 * @return 如果未登录，则返回真
	 */
	public static boolean showNeedLoginDialog(final Context context) {
		// Returns false without showing anything when the user is logged in. A true result tells
		// the caller to stop, as the ActionUtil toggles do.
		if (SharedPreferencesTool.hasLogin(context)) {
			return false;
		}
		final NormalDialog dialog=new NormalDialog(context);
		dialog.setContent("你还未登录，请在登录后继续操作");
		dialog.setPositiveButton("前往登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts LoginActivity from the given context before closing the dialog.
				context.startActivity(new Intent(context,LoginActivity.class));
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("继续逛逛", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return true;
	}

	public static void showTokenFailedDialog(final Context context){
		final NormalDialog dialog=new NormalDialog(context);
		dialog.setContent("身份认证过期，是否自动重新登录？");
		dialog.setPositiveButton("重新登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons call LogTool.logout; they differ only in the boolean passed.
				LogTool.logout(context,true);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("退出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogTool.logout(context,false);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
