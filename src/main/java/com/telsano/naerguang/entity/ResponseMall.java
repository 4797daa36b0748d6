/*
 * Store-list reply: a status code and a list of StoreInfo, the same type used for a single store.
 */
package com.telsano.naerguang.entity;

import java.util.List;

public class ResponseMall {
    private int code;
    private List<ResponseStoreInfo.StoreInfo> data;

    public int getCode() {
        return code;
    }

    public List<ResponseStoreInfo.StoreInfo> getData() {
        return data;
    }
}
