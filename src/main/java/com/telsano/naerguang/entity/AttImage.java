package com.telsano.naerguang.entity;

/**
 * 活动附件图片，以 [{"url":...}] 的形式存入 att_photo
 */
public class AttImage {
    private String url;

    public AttImage(String url) {
        this.url = url;
    }
}
