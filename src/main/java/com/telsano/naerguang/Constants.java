/*
 * Holds the app's server endpoint URLs, image-resize query suffixes, local cache directories and
 * shared numeric codes. Public endpoints are fixed strings built from SERVER_HOST plus the
 * SERVER_DEV query. Endpoints that need a login are mutable static fields that stay null until
 * setToken fills them with the session token appended. Callers must therefore call setToken after
 * login before reading any url_ field. Every class that reads these fields sees the same global
 * values.
 */
package com.telsano.naerguang;

import android.os.Environment;

public class Constants {
    //服务端
    public static final String SERVER_DEV = "?dev=Android";
    public static final String SERVER_HOST = "http://api.sample.example/";
    public static final String SERVER_UPDATE = SERVER_HOST.replace("api", "qncdn") + "android-c.json";
    /**
     * Ends with an open attname= parameter, so the caller appends its value.
     */
    public static final String SERVER_UPDATE_APK = SERVER_HOST.replace("api", "qncdn") + "naerguang.apk?attname=";
    public static final String SERVER_TOKEN = "&token=";
    /**
     * Carries no query string; callers add SERVER_RONG_TOKEN_ID first because it starts with "?",
     * then the "&"-prefixed name and url parameters.
     */
    public static final String SERVER_RONG_TOKEN = SERVER_HOST + "v1/rongyun/uptoken";
    public static final String SERVER_RONG_TOKEN_ID = "?id=";
    public static final String SERVER_RONG_TOKEN_NAME = "&name=";
    public static final String SERVER_RONG_TOKEN_URL = "&url=";
    public static final String SERVER_QINIU_TOKEN = SERVER_HOST + "v1/qiniu/getToken";
    public static final String SERVER_QINIU_URL = SERVER_HOST.replace("api", "qncdn");

    /**
     * Stays null until setToken runs, and is overwritten on each later call.
     */
    public static String token;

    //上传图片大小(宽x高)，规则：以短边开始，且居中裁切
    public static final String SERVER_IMAGE_SINGLE = "?imageMogr2/auto-orient/thumbnail/800x/interlace/1";
    public static final String SERVER_IMAGE_HEAD_BIG = "?imageMogr2/auto-orient/thumbnail/!200x200r/gravity/Center/crop/200x200";
    public static final String SERVER_IMAGE_HEAD_SMALL = "?imageMogr2/auto-orient/thumbnail/!70x70r/gravity/Center/crop/70x70";
    public static final String SERVER_IMAGE_SMALL = "?imageMogr2/auto-orient/thumbnail/80x/interlace/1";

    /**
     * 地址
     */
    public static final String URL_LOGIN = SERVER_HOST + "v1/user/login" + SERVER_DEV;
    public static final String URL_SEND_CODE = SERVER_HOST + "v1/sms/sendsmscode" + SERVER_DEV;
    public static final String URL_VERIFY_CODE = SERVER_HOST + "v1/sms/verifysms" + SERVER_DEV;
    public static final String URL_GET_LIST_BY_AREA = SERVER_HOST + "v1/activity/getByArea" + SERVER_DEV;
    public static final String URL_GET_LIST_BY_DIST = SERVER_HOST + "v1/activity/getByDist" + SERVER_DEV;
    public static final String URL_GET_LIST_BY_MALL = SERVER_HOST + "v1/activity/getByMallDist" + SERVER_DEV;
    public static final String URL_GET_ACTIVITY_BY_ID = SERVER_HOST + "v1/activity/getById" + SERVER_DEV;
    public static final String URL_GET_STORE = SERVER_HOST + "v1/business/businessInfo" + SERVER_DEV;
    public static final String URL_GET_USER_BASIC = SERVER_HOST + "v1/rongyun/getBasicInfo" + SERVER_DEV;
    public static final String URL_AREA = SERVER_HOST + "v1/area/getAll" + SERVER_DEV;
    public static final String URL_ACTIVITY_ADD_CLICK = SERVER_HOST + "v1/count/activityAddPv" + SERVER_DEV;
    public static final String URL_GET_CLICK = SERVER_HOST + "v1/count/pvNum" + SERVER_DEV;
    public static final String URL_GET_CLICK_BY_AREA = SERVER_HOST + "v1/count/pvCountArea" + SERVER_DEV;
    public static final String URL_GET_TITLE_BY_AREA = SERVER_HOST + "v1/ad/getAreaHeadAd" + SERVER_DEV;
    public static final String URL_GET_PRAISE = SERVER_HOST + "v1/praise/praiseNum" + SERVER_DEV;
    public static final String URL_GET_PRAISE_BY_AREA = SERVER_HOST + "v1/count/praiseCountArea" + SERVER_DEV;
    public static final String URL_GET_MALL_BY_AREA = SERVER_HOST + "v1/mall/mallQuery" + SERVER_DEV;
    public static final String URL_GET_MALL = SERVER_HOST + "v1/mall/mallInfo" + SERVER_DEV;
    public static final String URL_AGREEMENT = SERVER_HOST + "v1/Agreement/AgreementC" + SERVER_DEV;

    //商家端
    public static final String URL_QR_CODE = SERVER_HOST + "v1/follow/addfollowb";

    //用户（需登陆）
    public static String url_update_userinfo;
    public static String url_activity_my;
    public static String url_activity_add;
    public static String url_activity_update;
    public static String url_activity_del;
    public static String url_activity_update_state;
    public static String url_activity_verify_praise;
    public static String url_activity_add_praise;
    public static String url_activity_del_praise;
    public static String url_follow_verify;
    public static String url_follow_add;
    public static String url_follow_del;
    public static String url_follow_get_list;
    public static String url_logout;

    public static void setToken(String token) {
        Constants.token = token;
        url_update_userinfo = SERVER_HOST + "v1/user/updateUser" + SERVER_DEV + SERVER_TOKEN + token;
        url_activity_my = SERVER_HOST + "v1/activity/getMy" + SERVER_DEV + SERVER_TOKEN + token;
        url_activity_add = SERVER_HOST + "v1/activity/add" + SERVER_DEV + SERVER_TOKEN + token;
        url_activity_update = SERVER_HOST + "v1/activity/update" + SERVER_DEV + SERVER_TOKEN + token;
        url_activity_del = SERVER_HOST + "v1/activity/del" + SERVER_DEV + SERVER_TOKEN + token;
        url_activity_update_state = SERVER_HOST + "v1/activity/updateState" + SERVER_DEV + SERVER_TOKEN + token;
        url_activity_verify_praise = SERVER_HOST + "v1/praise/isPraise" + SERVER_DEV + SERVER_TOKEN + token;
        url_activity_add_praise = SERVER_HOST + "v1/praise/praiseAdd" + SERVER_DEV + SERVER_TOKEN + token;
        url_activity_del_praise = SERVER_HOST + "v1/praise/praiseDel" + SERVER_DEV + SERVER_TOKEN + token;
        url_follow_verify = SERVER_HOST + "v1/follow/isFollow" + SERVER_DEV + SERVER_TOKEN + token;
        url_follow_add = SERVER_HOST + "v1/follow/addFollowC" + SERVER_DEV + SERVER_TOKEN + token;
        url_follow_del = SERVER_HOST + "v1/follow/delFollow" + SERVER_DEV + SERVER_TOKEN + token;
        url_follow_get_list = SERVER_HOST + "v1/follow/getListB" + SERVER_DEV + SERVER_TOKEN + token;
    }

    //存放目录
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/naerguang/";
    public static final String IMG_PATH = CACHE_PATH + "img/";
    public static final String VIDEO_PATH = CACHE_PATH + "video/";
    public static final String DIR_PATH = CACHE_PATH + "video/dirPath/";

    //当前状态
    public static final int STATE_DRAFT = 1;        //草稿箱
    public static final int STATE_CHECK_PENDING = 2;//待审核
    public static final int STATE_PASSED = 3;       //审核通过
    public static final int STATE_FAILED = 4;       //审核失败
    public static final int STATE_UNDERWAY = 5;     //进行中
    public static final int STATE_FINISHED = 6;     //已结束

    //标签
    public static final String TAG_ID = "id";
    public static final String TAG_ACTIVITY = "activity";
    public static final String TAG_AREA = "area";
    public static final String TAG_WEB = "web";

    //消息
    public static final int MSG_LOAD_MORE = 0x0;
    public static final int MSG_REFRESH = 0x1;

    //活动网页
    public static final int WEB_AGREEMENT = 0x1;
}
