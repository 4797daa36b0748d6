/*
 * Login reply: a status code, a token string and the signed-in user's UserInfo, all read-only.
 */
package com.telsano.naerguang.entity;

public class ResponseLogin {
    private int code;
    private String token;
    private ResponseUserInfo.UserInfo data;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public ResponseUserInfo.UserInfo getData() {
        return data;
    }
}
