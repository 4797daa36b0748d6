/*
 * Holds one header ad: the id of the linked activity and the picture loaded for it, both
 * read-only.
 */
package com.telsano.naerguang.entity;

/**
 * 商圈头部广告
 */
public class AreaAd {
    private String activity_id;
    private String picture;

    public String getActivity_id() {
        return activity_id;
    }

    public String getPicture() {
        return picture;
    }
}
