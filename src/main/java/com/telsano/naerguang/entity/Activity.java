/*
 * Holds one activity record. Most values are strings, including counts and times, and info carries
 * the nested store details. Fields that have no setter (id, state, state_update_time, dst, pv,
 * info) can only be filled by reflection, as a JSON mapper does. The setters let the title, text,
 * photos, times, business and counts be changed.
 */
package com.telsano.naerguang.entity;

/**
 * 活动。时间为 Unix 秒的字符串，"0" 表示未设置。
 */
public class Activity {
    private String id;
    private String title;
    private String description;
    private String main_photo;
    private String att_photo;
    private String att_activity;
    /**
     * Defaults to "0", the unset marker, so a locally built activity has a parseable start time
     * instead of null.
     */
    private String start_time = "0";
    /**
     * Same "0" default for the end time.
     */
    private String end_time = "0";
    private String state;
    private String state_update_time;
    private String business_id;
    private String dst;
    private String pv;
    /**
     * Writable count; pv beside it is read-only.
     */
    private String pv_count;
    private String praise_count;
    /**
     * Store details, in the same StoreInfo type used by the store responses.
     */
    private ResponseStoreInfo.StoreInfo info;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMain_photo() {
        return main_photo;
    }

    public void setMain_photo(String main_photo) {
        this.main_photo = main_photo;
    }

    public String getAtt_photo() {
        return att_photo;
    }

    public void setAtt_photo(String att_photo) {
        this.att_photo = att_photo;
    }

    public String getAtt_activity() {
        return att_activity;
    }

    public void setAtt_activity(String att_activity) {
        this.att_activity = att_activity;
    }

    /**
     * Seconds as a string, "0" when unset; callers must parse it before doing arithmetic.
     */
    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getState() {
        return state;
    }

    public String getState_update_time() {
        return state_update_time;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getDst() {
        return dst;
    }

    public String getPv() {
        return pv;
    }

    public String getPv_count() {
        return pv_count;
    }

    public void setPv_count(String pv_count) {
        this.pv_count = pv_count;
    }

    public String getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(String praise_count) {
        this.praise_count = praise_count;
    }

    public ResponseStoreInfo.StoreInfo getInfo() {
        return info;
    }
}
