/*
 * Followed-store reply: a status code and a list of Follow, which adds nothing to StoreInfo.
 */
package com.telsano.naerguang.entity;

import java.util.List;

public class ResponseFollow {
    private int code;
    private List<Follow> data;

    public int getCode() {
        return code;
    }

    public List<Follow> getData() {
        return data;
    }

    /**
     * 已关注的商家
     */
    public static class Follow extends ResponseStoreInfo.StoreInfo {
    }
}
