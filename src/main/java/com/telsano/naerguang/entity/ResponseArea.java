/*
 * Area tree. data.cache holds the top level, and each Area nests the next level in child, in the
 * same type. distance is the only field with a setter.
 */
package com.telsano.naerguang.entity;

import java.util.List;

/**
 * 地区数据：省 → 市 → 商圈
 */
public class ResponseArea {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Integer kept beside the cache list and exposed as-is.
         */
        private int cache_number;
        private List<Area> cache;

        public int getCache_number() {
            return cache_number;
        }

        public List<Area> getCache() {
            return cache;
        }
    }

    public static class Area {
        private String id;
        private String title;
        /**
         * Recursive: each area lists the level below it.
         */
        private List<Area> child;
        private String x;
        private String y;
        private String logo;
        private String description;
        private String address_detail;
        /**
         * Stored as an int, unlike the other fields, and writable, so it can be set after parsing.
         */
        private int distance;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<Area> getChild() {
            return child;
        }

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }

        public String getLogo() {
            return logo;
        }

        public String getDescription() {
            return description;
        }

        public String getAddress_detail() {
            return address_detail;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }
    }
}
