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

    public static class Follow {
        private String id;
        private String title;
        private String logo;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getLogo() {
            return logo;
        }
    }
}
