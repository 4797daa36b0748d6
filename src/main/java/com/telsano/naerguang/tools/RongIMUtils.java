/*
 * Connects to the RongIM chat service in two steps. First a GET to the token URL, carrying the
 * saved user's id, name and logo. Then RongIM.connect with the "token" from the JSON reply, once
 * dealWithCode accepts its "code". Both steps only log their outcome; nothing is reported back to
 * the caller.
 */
package com.telsano.naerguang.tools;

import android.content.Context;
import android.util.Log;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.entity.ResponseUserInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RongIMUtils {
    /**
     * 用已保存的用户信息获取融云 token 并连接
     */
    public static void connectRong(final Context context) {
        ResponseUserInfo.UserInfo info = SharedPreferencesTool.getMyInfo(context);
        // Alternates the fixed prefixes from Constants with the user's id, name and logo, in that
        // order.
        String url = Constants.SERVER_RONG_TOKEN + Constants.SERVER_RONG_TOKEN_ID + info.getId()
                + Constants.SERVER_RONG_TOKEN_NAME + info.getName() + Constants.SERVER_RONG_TOKEN_URL + info.getLogo();
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    // Only an accepted code leads to connect; a missing "token" throws a
                    // JSONException, which is only printed.
                    if (ResponseCodeUtil.dealWithCode(context, jsonObject.getInt("code"))) {
                        RongIM.connect(jsonObject.getString("token"), new RongIMClient.ConnectCallback() {
                            @Override
                            public void onSuccess(String userId) {
                                Log.d("RongIM", "connected " + userId);
                            }

                            @Override
                            public void onTokenIncorrect() {
                                // The rejected token is only logged, and no new token is fetched.
                                Log.e("RongIM", "token incorrect");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // When the token request fails, chat stays disconnected until connectRong is
                // called again.
                Log.e("RongIM", "no token: " + s);
            }
        });
    }
}
