/*
 * Sign-in with a phone number and an SMS code. Both request buttons read the trimmed phone field.
 * Send-code calls the send-code URL. Login also needs the code field and calls the verify URL.
 * send issues a GET and runs the given action only when ResponseCodeUtil.dealWithCode accepts the
 * reply's "code". On success the verify step hands the phone number to LogTool.login. With the
 * "retry" extra, the phone field is pre-filled from the "account" entry in the "user" preferences.
 */
package com.telsano.naerguang.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.R;
import com.telsano.naerguang.tools.LogTool;
import com.telsano.naerguang.tools.ResponseCodeUtil;
import com.telsano.naerguang.tools.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号 + 短信验证码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Found once in onCreate and read on every click.
     */
    private EditText edt_phone, edt_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSystemBarColor(ContextCompat.getColor(this, R.color.red));
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_code = (EditText) findViewById(R.id.edt_code);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_send_code).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        // 身份过期后重新登录，填入已保存的账号
        if (getIntent().getBooleanExtra("retry", false)) {
            // An empty default leaves the field blank when no account was saved.
            edt_phone.setText(getSharedPreferences("user", MODE_PRIVATE).getString("account", ""));
        }
    }

    @Override
    public void onClick(View v) {
        // Read before the branch so both request buttons use the same trimmed value.
        final String phone = edt_phone.getText().toString().trim();
        if (v.getId() == R.id.back) {
            finish();
        } else if (TextUtils.isEmpty(phone)) {
            ToastTool.showToast(this, "请输入手机号");
        } else if (v.getId() == R.id.tv_send_code) {
            // Uri.encode escapes the number, so characters such as & or = cannot add query
            // parameters.
            send(Constants.URL_SEND_CODE + "&phone=" + Uri.encode(phone), new Runnable() {
                @Override
                public void run() {
                    ToastTool.showToast(LoginActivity.this, "验证码已发送");
                }
            });
        } else {
            // Only the login button reaches here, since back and send-code are handled above.
            String code = edt_code.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastTool.showToast(this, "请输入验证码");
                return;
            }
            // Both values are percent-encoded before being joined to the constant URL with &.
            send(Constants.URL_VERIFY_CODE + "&phone=" + Uri.encode(phone) + "&code=" + Uri.encode(code), new Runnable() {
                @Override
                public void run() {
                    LogTool.login(LoginActivity.this, phone);
                }
            });
        }
    }

    /**
     * Shared request path for both buttons. It sends a GET with the app-wide HTTP client, parses
     * the body as JSON and runs onSuccess only if dealWithCode returns true for the integer
     * "code". A body that is not JSON or lacks "code" is only printed, and the user sees nothing.
     */
    private void send(String url, final Runnable onSuccess) {
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                try {
                    if (ResponseCodeUtil.dealWithCode(LoginActivity.this,
                            new JSONObject(responseInfo.result.toString()).getInt("code"))) {
                        onSuccess.run();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Transport failures get a generic network-error toast; server error codes are
                // left to dealWithCode.
                ToastTool.showToast(LoginActivity.this, R.string.error_network);
            }
        });
    }
}
