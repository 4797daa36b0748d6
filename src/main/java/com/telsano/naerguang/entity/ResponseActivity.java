/*
 * Activity-list reply: an integer status code and a list of Activity, both read-only.
 */
package com.telsano.naerguang.entity;

import java.util.List;

public class ResponseActivity {
    private int code;
    private List<Activity> data;

    public int getCode() {
        return code;
    }

    public List<Activity> getData() {
        return data;
    }
}
