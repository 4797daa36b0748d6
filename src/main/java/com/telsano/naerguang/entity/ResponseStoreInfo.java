/*
 * Single-store reply: a code plus one StoreInfo. StoreInfo is also the shared store shape for
 * ResponseMall lists, ResponseFollow.Follow and Activity.info. It exposes id, title, logo and
 * address through getters only.
 */
package com.telsano.naerguang.entity;

/**
 * 商家或商场信息
 */
public class ResponseStoreInfo {
    private int code;
    private StoreInfo data;

    public int getCode() {
        return code;
    }

    public StoreInfo getData() {
        return data;
    }

    /**
     * Static, so it can be built without an outer instance and subclassed by
     * ResponseFollow.Follow.
     */
    public static class StoreInfo {
        private String id;
        private String title;
        private String logo;
        private String address_detail;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getLogo() {
            return logo;
        }

        public String getAddress_detail() {
            return address_detail;
        }
    }
}
