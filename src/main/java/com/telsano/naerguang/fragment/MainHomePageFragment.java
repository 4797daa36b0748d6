/*
 * Shows one of two home lists, chosen by the "position" argument. At 0 it builds nearby business
 * circles from the area list kept in shared preferences, sorted by straight-line distance from the
 * current location; at 1 it pages activities from the server by location. Pull-to-refresh and the
 * list's load-next footer both post delayed messages to a Handler, which calls refresh or
 * loadMore. refresh resets page to 1 and replaces the adapter, while loadMore appends to the
 * shared data list, so it needs a successful refresh at position 1 first. Results from opened
 * detail screens are written back into the current rows.
 */
package com.telsano.naerguang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.R;
import com.telsano.naerguang.adapter.ActivityListAdapter;
import com.telsano.naerguang.adapter.BusinessCircleListAdapter;
import com.telsano.naerguang.entity.Activity;
import com.telsano.naerguang.entity.ResponseActivity;
import com.telsano.naerguang.entity.ResponseArea;
import com.telsano.naerguang.tools.AreaTool;
import com.telsano.naerguang.tools.ResponseCodeUtil;
import com.telsano.naerguang.tools.SharedPreferencesTool;
import com.telsano.naerguang.tools.ToastTool;
import com.telsano.naerguang.view.zlistview.AutoLoadListView;
import com.telsano.naerguang.view.zlistview.LoadingFooter;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainHomePageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AutoLoadListView.OnLoadNextListener {
    private SwipeRefreshLayout refreshLayout;
    private AutoLoadListView listView;
    private BusinessCircleListAdapter bAdapter;
    private ActivityListAdapter aAdapter;
    private HttpUtils httpUtils;
    public static final String FRAGMENT_TAG = "position";
    /**
     * Which list the fragment shows. It stays -1 until read from the arguments, and any value
     * other than 0 or 1 leaves refresh and loadMore with nothing to load.
     */
    private int pos = -1;
    private View emptyView;
    /**
     * Page number sent to the server; refresh sets it to 1 and each loadMore increments it before
     * building its request.
     */
    private int page;
    /**
     * Rows of the activity adapter. loadMore appends to it in place and onActivityResult edits
     * items by index, so it must stay the list the adapter was built with.
     */
    private List<Activity> data;

    /**
     * Passing args through setArguments lets onCreateView read pos back from getArguments,
     * including when the fragment is re-created.
     */
    public static MainHomePageFragment newInstance(Bundle args) {
        MainHomePageFragment f = new MainHomePageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            pos = bundle.getInt(FRAGMENT_TAG, -1);
        }
        return inflater.inflate(R.layout.fragment_main_home_page, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up before refresh, which sets adapters, the footer state and the
        // empty view on them.
        init();
        refresh();
    }

    private void init() {
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        listView = (AutoLoadListView) getView().findViewById(R.id.listView);
        emptyView = getView().findViewById(R.id.emptyView);
        listView.setOnLoadNextListener(this);

    }

    /**
     * Runs the delayed refresh and load-more requests on the Handler's thread; returning false
     * lets the Handler's own handleMessage see the message as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_LOAD_MORE:
                    loadMore();
                    break;
                case Constants.MSG_REFRESH:
                    refresh();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onRefresh() {
        // refresh runs about one second after the pull, through the handler; a second pull inside
        // that second queues another refresh.
        handler.sendEmptyMessageDelayed(Constants.MSG_REFRESH, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A refresh or load still waiting would run on a fragment without its views or activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLoadNext() {
        // Load-more is posted the same way, so the next page is requested about one second after
        // the footer asks for it.
        handler.sendEmptyMessageDelayed(Constants.MSG_LOAD_MORE, 1000);
    }

    public void refresh() {
        // Both branches read the last known location from the application; httpUtils is cached
        // here so loadMore can reuse it.
        MyApplication.Location location = MyApplication.getLocation();
        httpUtils = MyApplication.getHttpUtils();
        switch (pos) {
            case 0: {
                //获取当前区域id构建商圈信息
                List<ResponseArea.Area> areas = SharedPreferencesTool.getArea(getActivity());
                String city = location.getCity();
                // If the city matches no stored area, no new adapter is set, and the empty view
                // then depends on any bAdapter left from an earlier refresh.
                String areaId = AreaTool.getAreaIdFromTitle(city, areas);
                if (!TextUtils.isEmpty(areaId)) {
                    List<ResponseArea.Area> data = AreaTool.getBusinessCircleFromId(areaId, areas);
                    for (ResponseArea.Area area : data) {
                        // Coordinates stored as the string "0" are treated as missing: those areas
                        // keep whatever distance they already hold and are sorted by it.
                        if (!area.getX().equals("0") && !area.getY().equals("0")) {
                            // Y is passed as latitude and X as longitude, the same mapping the
                            // activity URL uses for its y and x parameters.
                            int dst = distanceOfTwoPoints(Double.valueOf(area.getY()), Double.valueOf(area.getX()), location.getLatitude(), location.getLongitude());
                            area.setDistance(dst);
                        }
                    }
                    Collections.sort(data, new SortComparator());  //实现排序
                    bAdapter = new BusinessCircleListAdapter(getActivity(), data);
                    listView.setAdapter(bAdapter);
                }
                // This list is built in one pass, so the footer goes straight to TheEnd and
                // load-more is not offered.
                refreshLayout.setRefreshing(false);
                listView.setState(LoadingFooter.State.TheEnd);
                if (bAdapter == null) {
                    emptyView.setVisibility(View.VISIBLE);
                } else if (bAdapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            }
            case 1:
                // Each refresh starts again from the first page; loadMore advances page from here.
                page = 1;
                //获取所有活动
                String url = "http://api.sample-service.example/v1/activity/getByDist?" +
                        "dev=Android&y=" + location.getLatitude() + "&x=" + location.getLongitude() + "&page=" + page;
                httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        ResponseActivity responseActivity = new Gson().fromJson(responseInfo.result.toString(), ResponseActivity.class);
                        // dealWithCode decides whether the response code counts as success;
                        // otherwise the old adapter stays and paging stops.
                        if (ResponseCodeUtil.dealWithCode(getActivity(), responseActivity.getCode())) {
                            //设置适配器
                            data = responseActivity.getData();
                            aAdapter = new ActivityListAdapter(getActivity(), data);
                            listView.setAdapter(aAdapter);
                            // A page of exactly 10 sets the footer Idle so reaching the end calls
                            // onLoadNext, while a shorter page marks the end.
                            if (responseActivity.getData().size() == 10) {
                                listView.setState(LoadingFooter.State.Idle);
                            } else {
                                listView.setState(LoadingFooter.State.TheEnd);
                            }
                        } else {
                            listView.setState(LoadingFooter.State.TheEnd);
                        }
                        if (aAdapter == null) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else if (aAdapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastTool.showToast(getActivity(), R.string.error_network);
                        refreshLayout.setRefreshing(false);
                        listView.setState(LoadingFooter.State.TheEnd);
                    }
                });
                break;
        }
        // Image loading is paused while flinging but not during a normal scroll; the listener is
        // set again on every refresh, whatever pos is.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    //加载更多
    public void loadMore() {
        // Only pos 1 loads more. It reuses httpUtils, data and aAdapter from refresh, so refresh
        // must have succeeded at pos 1 first.
        switch (pos) {
            case 1:
                page++;
                //获取所有活动
                MyApplication.Location location = MyApplication.getLocation();
                String url = "http://api.sample-service.example/v1/activity/getByDist?" +
                        "dev=Android&y=" + location.getLatitude() + "&x=" + location.getLongitude() + "&page=" + page;
                httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        ResponseActivity responseActivity = new Gson().fromJson(responseInfo.result.toString(), ResponseActivity.class);
                        if (ResponseCodeUtil.dealWithCode(getActivity(), responseActivity.getCode())) {
                            //追加数据
                            data.addAll(responseActivity.getData());
                            aAdapter.notifyDataSetChanged();
                            if (responseActivity.getData().size() == 10) {
                                listView.setState(LoadingFooter.State.Idle);
                            } else {
                                listView.setState(LoadingFooter.State.TheEnd);
                            }
                        } else {
                            listView.setState(LoadingFooter.State.TheEnd);
                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastTool.showToast(getActivity(), R.string.error_network);
                        refreshLayout.setRefreshing(false);
                        listView.setState(LoadingFooter.State.TheEnd);
                    }
                });
                break;
        }

    }

    //按距离排序
    class SortComparator implements Comparator<ResponseArea.Area> {
        /**
         * Orders areas nearest first by subtracting distances; for example, 300 and 1200 give
         * -900, so the 300 m area comes first.
         */
        public int compare(ResponseArea.Area a, ResponseArea.Area b) {
            return a.getDistance() - b.getDistance();
        }
    }

    /**
     * 角度转成弧度
     *
     * @param d
     * @return
     */
    private double rad(double d) {
        // Multiplies by π/180, so for example 180 becomes π.
        return d * Math.PI / 180.0;
    }

    /**
     * lat1,lng1为A经纬度
     * lat2,lng2为B经纬度
     *
     * @return
     */
    public int distanceOfTwoPoints(double lat1, double lng1,
                                   double lat2, double lng2) {
        // Haversine formula on a sphere of radius 6378137 m: a and b are the latitude and
        // longitude differences in radians, s is the central angle, and multiplying by the radius
        // gives the arc length in metres.
        double EARTH_RADIUS = 6378137.0;
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2)
                        * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        //精确距离的数值
        return (int) (Math.round(s * 10000) / 10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Which rows to update depends on the list shown; the business-circle list is only
        // redrawn.
        switch (pos) {
            case 0:
                if (bAdapter != null) {
                    bAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                // The detail screen returns the row index under "pos" and the new click and praise
                // counts as strings. The Intent parameter shadows the field, so this.data refers
                // to the row list.
                if (data != null) {
                    int position = data.getIntExtra("pos", -1);
                    if (position != -1) {
                        String click = data.getStringExtra("click");
                        String praise = data.getStringExtra("praise");
                        // Rows are edited in place and shown by the notify below; position must be
                        // a valid index into this.data.
                        this.data.get(position).setPv_count(click);
                        this.data.get(position).setPraise_count(praise);
                    }
                } else {
                    Log.e("------", "datanull");
                }
                if (aAdapter != null) {
                    aAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
