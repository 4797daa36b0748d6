/*
 * Sets up the app's shared services when the process starts and hands them out through static
 * getters. It covers the image loader configuration and three display presets, the xUtils bitmap
 * and HTTP helpers, messaging init, and a location client. The location client writes each fix
 * into one shared Location object. Every static field is assigned in onCreate, so the getters
 * return null if called before it has run. Readers of getLocation see the built-in defaults until
 * the first non-null fix arrives, then the latest fix, updated in place.
 */
package com.telsano.naerguang;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.telsano.naerguang.tools.CircleBitmapDisplayer;
import com.telsano.naerguang.tools.DensityUtil;
import com.telsano.naerguang.tools.RoundBitmapDisplayer;
import com.telsano.naerguang.tools.UnlimitedDiscCache;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    public static int curAtyCount = 0;
    public static List<Activity> activities = new ArrayList<Activity>();

    private static DisplayImageOptions optionsHead;//圆形头像
    private static DisplayImageOptions optionsHeadWithStroke;//带边框的圆形头像
    private static DisplayImageOptions optionsRound;//不带边框的圆角普通图片
    /**
     * Created once in onCreate; its disk cache shares the Constants.IMG_PATH directory with the
     * image loader's disk cache.
     */
    private static BitmapUtils bitmapUtils;
    private static HttpUtils httpUtils;

    //定位
    public MyLocationListener myListener = new MyLocationListener();
    /**
     * One shared instance, replaced only in onCreate; the listener overwrites its fields on each
     * fix, so a reference from getLocation keeps seeing new values.
     */
    private static Location mLoc;

    private static MyApplication myApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance already works for anything called during the rest of
        // onCreate.
        myApplication = this;

        // Must exist before initLoc starts the client, because the listener writes straight into
        // mLoc's fields. Location is an inner class, so it needs this application instance to be
        // created.
        mLoc = new Location();
        SDKInitializer.initialize(this);
        initLoc();

        RongIM.init(this);

        // Used by every displayImage call that passes no options, such as the main photo in
        // AtyDetailsActivity. RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_failed)
                .showImageOnFail(R.drawable.img_failed)
                .showImageOnLoading(R.drawable.shape_img_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        // Priority NORM_PRIORITY - 2 gives loader threads priority 3. The memory cache is capped
        // at 5 × 1024 × 1024 = 5,242,880 bytes, and the disk cache at 50 MB and 100 files. LIFO
        // loads the most recently requested image first, which suits fast scrolling.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCache(new UnlimitedDiscCache(new File(Constants.IMG_PATH)))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Must run before any ImageLoader.getInstance().displayImage call anywhere in the app.
        ImageLoader.getInstance().init(config);

        //图片显示图片的option配置
        optionsHead = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.img_failed)
                .showImageOnFail(R.drawable.img_failed)
                .showImageOnLoading(R.drawable.shape_img_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        // Same as the plain head preset but with a border, 2 dp converted to pixels for the
        // current screen density.
        optionsHeadWithStroke = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_failed)
                .showImageOnFail(R.drawable.img_failed)
                .showImageOnLoading(R.drawable.shape_img_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(DensityUtil.dip2px(this, 2.0f)))
                .build();
        // Sets no placeholder or failure images, unlike the other presets, so nothing is shown
        // while loading or on error.
        optionsRound = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .displayer(new RoundBitmapDisplayer(18))
                .cacheOnDisk(true)
                .build();

        // 初始化图片缓存路径和对象
        bitmapUtils = new BitmapUtils(getApplicationContext(), Constants.IMG_PATH, 0.4f);
        // A cache expiry of 0 keeps GET responses from being served from the HTTP cache, so each
        // request goes to the server.
        httpUtils = new HttpUtils().configCurrentHttpCacheExpiry(0);

    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance(){
        return myApplication;
    }

    /**
     * 返回显示头像的option
     */
    public static DisplayImageOptions getHeadOptions() {
        return optionsHead;
    }
    public static DisplayImageOptions getHeadOptionsWithStroke() {
        return optionsHeadWithStroke;
    }
    public static DisplayImageOptions getOptionsRound() {
        return optionsRound;
    }
    /**
     * Builds a new options object on every call; use getOptionsRound() for the shared preset with
     * radius 18.
     */
    public static DisplayImageOptions getOptionsRound(int radio) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .displayer(new RoundBitmapDisplayer(radio))
                .cacheOnDisk(true)
                .build();
    }
    public static BitmapUtils getBitmapUtils(){
        return bitmapUtils;
    }
    public static HttpUtils getHttpUtils(){ return httpUtils; }


    /**
     * The listener is registered before start so the first fix reaches it. The "all" address type
     * is what fills city and address. A scan span of 1000 × 60 × 60 = 3,600,000 ms asks for a new
     * fix once an hour.
     */
    public void initLoc() {
        // 定位初始化
        LocationClient mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);            // 打开gps
        option.setCoorType("bd09ll");       // 设置坐标类型
        option.setAddrType("all");
        option.setScanSpan(1000 * 60 * 60);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Returns the same mutable object on every call, not a snapshot.
     */
    public static Location getLocation(){
        return mLoc;
    }

    /**
     * 定位监听，收到新位置时更新mLoc并输出日志
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, so the previous values (or the defaults) stay in place.
            if (location != null) {
                mLoc.latitude = location.getLatitude();
                Log.d("-----lat----", mLoc.latitude + "");
                mLoc.longitude = location.getLongitude();
                Log.d("-----lon----", mLoc.longitude + "");
                mLoc.city = location.getCity();
                Log.d("-----city----", mLoc.city + "");
                mLoc.address = location.getAddrStr();
                Log.d("---address---", mLoc.address + "");
            }
        }
        public void onReceivePoi(BDLocation poiLocation) {}
    }

    /**
     * The field values are defaults shown before the first fix. The fields are package-private so
     * the listener can write them directly, while callers outside the package only read them
     * through the getters.
     */
    public class Location {
        double latitude = 30.663465;
        double longitude = 104.072231;
        String city = "成都市";
        String address ="";

        public double getLatitude() {
            return latitude;
        }
        public double getLongitude() {
            return longitude;
        }
        public String getCity() {
            return city;
        }
        public String getAddress() {
            return address;
        }
    }
}
