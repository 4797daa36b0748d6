/*
 * Shows the activities of one business area, parsed from a JSON "area" intent extra, in a
 * pull-to-refresh list whose header holds sliding ads and a row of mall filters. On creation it
 * sends an ad request and a mall request at the same time. Each success sets its flag and posts
 * MSG_LOAD_COMPLETE, and the handler builds the header and loads the first page once both have
 * arrived. refresh reloads page 1 for the filter in pos and replaces the adapter, while loadMore
 * fetches the next page and appends to the same list. Swipe and end-of-list events go through the
 * handler, and ad clicks open a details screen by the page's tag index.
 */
package com.telsano.naerguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.R;
import com.telsano.naerguang.adapter.ActivityListAdapter;
import com.telsano.naerguang.entity.Activity;
import com.telsano.naerguang.entity.AreaAd;
import com.telsano.naerguang.entity.ResponseActivity;
import com.telsano.naerguang.entity.ResponseArea;
import com.telsano.naerguang.entity.ResponseMall;
import com.telsano.naerguang.entity.ResponseStoreInfo;
import com.telsano.naerguang.tools.ResponseCodeUtil;
import com.telsano.naerguang.tools.StringTools;
import com.telsano.naerguang.tools.ToastTool;
import com.telsano.naerguang.view.AutoSlidingViewPager;
import com.telsano.naerguang.view.CheckableTextView;
import com.telsano.naerguang.view.FlowLayout;
import com.telsano.naerguang.view.IndicatorView;
import com.telsano.naerguang.view.LoadDialog;
import com.telsano.naerguang.view.NormalDialog;
import com.telsano.naerguang.view.zlistview.AutoLoadListView;
import com.telsano.naerguang.view.zlistview.LoadingFooter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * init registers this instance as the refresh listener, the end-of-list listener and the click
 * handler for back, the more button and every ad page.
 */
public class BusinessCircleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AutoLoadListView.OnLoadNextListener, View.OnClickListener {

	/**
	 * This message code shares the switch with the Constants codes, so it must differ from them or
	 * the switch would not compile.
	 */
	private final int MSG_LOAD_COMPLETE = 2;

	private SwipeRefreshLayout refreshLayout;
	private AutoLoadListView listView;
	private HttpUtils httpUtils;
	private List<Activity> data;
	private ActivityListAdapter adapter;
	/**
	 * The 1-based page number sent to the server; refresh resets it and loadMore raises it.
	 */
	private int page;
	private MyApplication.Location location;
	private ImageView img_more;

	private AutoSlidingViewPager viewPager;
	private IndicatorView indicatorView;
	private View layout;
	private FlowLayout flowLayout;

	private ResponseArea.Area area;
	private List<AreaAd> areaAds;
	private List<ResponseStoreInfo.StoreInfo> mall;

	private View emptyView;

	/**
	 * Set by the mall and ad success callbacks and read when MSG_LOAD_COMPLETE is handled.
	 */
	private boolean hasGetMall, hasGetAD;
	private LoadDialog loadDialog;
	private View header;
	private ImageView back;
	/**
	 * The selected mall filter: 0 sends mallid 0, and any other value n means mall.get(n - 1).
	 */
	private int pos = 0;
	
	/**
	 * Created on the main thread, so it uses the main looper and every message it handles runs on
	 * the UI thread.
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
				case MSG_LOAD_COMPLETE:
					// Each successful request posts this message. Both replies may be handled before
					// the first message, so the one that sees both flags set drops the other: the
					// header and first page are built once.
					if (hasGetMall & hasGetAD) {	// 两个请求成功返回
						handler.removeMessages(MSG_LOAD_COMPLETE);
						setAreaAd();
						setMall();
						refresh();
					} else if (!hasGetMall & !hasGetAD) {	// 两个请求都未成功
						ToastTool.showToast(BusinessCircleActivity.this, R.string.error_network);
					}
					break;
				default:
					break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_circle);

		setSystemBarColor(ContextCompat.getColor(this, R.color.red));
		
		// Without an area, nothing below is set up, so only the dialog is shown and its button
		// closes the screen.
		String areaStr = getIntent().getStringExtra("area");
		if (TextUtils.isEmpty(areaStr)) {
			NormalDialog normalDialog = new NormalDialog(this);
			normalDialog.setContent("没有找到商圈");
			normalDialog.setPositiveButton("", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});
			normalDialog.show();
		} else {
			loadDialog = new LoadDialog(this);
			loadDialog.show();
			
			httpUtils = MyApplication.getHttpUtils();
			// init reads area for the title, so area must be parsed before init is called.
			area = new Gson().fromJson(getIntent().getStringExtra("area"), ResponseArea.Area.class);
			init();
	
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.service.example/v1/ad/getAreaHeadAd?dev=Android&areaid=" + area.getId(), new RequestCallBack<Object>() {
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					areaAds = new Gson().fromJson(responseInfo.result.toString(), new TypeToken<List<AreaAd>>() {
					}.getType());
					hasGetAD = true;
					handler.sendEmptyMessage(MSG_LOAD_COMPLETE);
					
					// The list is stored and the message posted before this check; setAreaAd later
					// skips the pager when the list is empty.
					if(areaAds==null||areaAds.size()==0){
						indicatorView.setVisibility(View.GONE);
						viewPager.setVisibility(View.GONE);
					}
				}
	
				@Override
				public void onFailure(HttpException e, String s) {
					ToastTool.showToast(BusinessCircleActivity.this, R.string.error_network);
					loadDialog.dismiss();
				}
			});
			
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.service.example/v1/mall/mallQuery?dev=Android&areaid=" + area.getId(), new RequestCallBack<Object>() {
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					ResponseMall responseMall = new Gson().fromJson(responseInfo.result.toString(), ResponseMall.class);
					// The mall flag is set only when dealWithCode accepts the code; otherwise the
					// dialog is closed and the flag stays false.
					if(ResponseCodeUtil.dealWithCode(BusinessCircleActivity.this,responseMall.getCode())){
						mall = responseMall.getData();
						hasGetMall = true;
						handler.sendEmptyMessage(MSG_LOAD_COMPLETE);
					} else {
						loadDialog.dismiss();
					}
				}
	
				@Override
				public void onFailure(HttpException e, String s) {
					ToastTool.showToast(BusinessCircleActivity.this, R.string.error_network);
					loadDialog.dismiss();
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// adapter stays null until the first successful refresh.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		listView = (AutoLoadListView) findViewById(R.id.listView);
		emptyView = findViewById(R.id.emptyView);

		// The header is inflated without a parent and added before any adapter is set, as older
		// ListView versions require.
		header = getLayoutInflater().inflate(R.layout.header_business_circle, null);
		viewPager = (AutoSlidingViewPager) header.findViewById(R.id.viewPager);
		indicatorView = (IndicatorView) header.findViewById(R.id.indicatorView);
		layout = header.findViewById(R.id.layout);
		flowLayout = (FlowLayout) header.findViewById(R.id.flowLayout);
		img_more = (ImageView) header.findViewById(R.id.img_more);

		listView.addHeaderView(header);
		tv_title.setText(area.getTitle());
		viewPager.setOnScrollChangedListener(scrollChangedListener);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnLoadNextListener(this);
		back.setOnClickListener(this);
		img_more.setOnClickListener(this);
	}

	private void setAreaAd() {
		// Two ads are doubled in place, so the pager gets four pages while the indicator is told
		// 2. With a single ad the indicator count is never set.
		int len = areaAds == null ? 0 : areaAds.size();
		if (len != 0) {
			if (len == 2) {
				areaAds.addAll(areaAds);
			}
			List<View> views = new ArrayList<>();
			for (int i = 0; i < areaAds.size(); i++) {
				ImageView img = new ImageView(this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);

				img.setOnClickListener(this);
				// onClick reads this tag back as an index into areaAds, so a page in the doubled
				// list resolves to its copy of the ad.
				img.setTag(i);

				views.add(img);
			}
			AutoSlidingViewPager.AreaAdPagerAdapter pagerAdapter = viewPager.new AreaAdPagerAdapter(views, areaAds);
			viewPager.setAdapter(pagerAdapter);
			if (len != 1) {
				indicatorView.setIndicatorsCount(len);
			}
		}
	}

	private void setMall() {
		// The fixed label at index 0 stands for all malls. For example, 3 malls give 4 titles, and
		// a click on title 2 sets pos to 2, so refresh sends mall.get(1).getId().
		String[] titles = new String[mall.size() + 1];
		titles[0] = "全部";
		for (int i = 0; i < mall.size(); i++) {
			titles[i + 1] = mall.get(i).getTitle();
		}
		flowLayout.setItem(this, titles, new FlowLayout.OnItemClickListener() {
			@Override
			public void onItemClick(int pos, CheckableTextView view) {
				BusinessCircleActivity.this.pos = pos;
				refresh();
			}
		});
	}

	AutoSlidingViewPager.onScrollChangedListener scrollChangedListener = new AutoSlidingViewPager.onScrollChangedListener() {
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// The indicator follows the pager's horizontal scroll offset, measured against one
			// page width.
			indicatorView.move(l, viewPager.getWidth());
		}
	};

	public void refresh() {
		// The location is read again on each refresh, and page is reset so loadMore continues from
		// page 1.
		location = MyApplication.getLocation();
		page = 1;
		String url = "http://api.service.example/v1/activity/getByMallDist?dev=Android&mallid=" + (pos == 0 ? 0 : mall.get(pos - 1).getId())/*商场id*/+"&x="+ location.getLongitude()
				+"&y="+location.getLatitude() + "&page=" + page+"&areaid="+area.getId();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				ResponseActivity responseActivity = new Gson().fromJson(responseInfo.result.toString(), ResponseActivity.class);

				if (ResponseCodeUtil.dealWithCode(BusinessCircleActivity.this, responseActivity.getCode())) {
					data = responseActivity.getData();
					// A new adapter over the new list is set on every refresh, so loadMore appends
					// to the list this adapter holds.
					adapter = new ActivityListAdapter(BusinessCircleActivity.this, data);
					listView.setAdapter(adapter);
					// A full page is taken as 10 items, so exactly 10 leaves the footer idle for
					// another load, while 7 or 0 marks the end.
					if (responseActivity.getData().size() == 10) {
						listView.setState(LoadingFooter.State.Idle);
					} else {
						listView.setState(LoadingFooter.State.TheEnd);
					}
					// On an empty result the mall row is hidden only under the all-malls filter,
					// so a single mall with no results keeps the row and another mall can still be
					// chosen.
					if(adapter.getCount()==0){
						emptyView.setVisibility(View.VISIBLE);
						if(pos == 0){
							layout.setVisibility(View.GONE);
						}
					}else{
						emptyView.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
					}
				} else {
					listView.setState(LoadingFooter.State.TheEnd);
				}
				refreshLayout.setRefreshing(false);
				// This closes the loading dialog opened in onCreate, once the first page has been
				// answered.
				loadDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ToastTool.showToast(BusinessCircleActivity.this, R.string.error_network);
				refreshLayout.setRefreshing(false);
				listView.setState(LoadingFooter.State.TheEnd);
				loadDialog.dismiss();
			}

		});
	}

	/**
	 * This relies on refresh having succeeded first, since location, data and adapter are only set there.
	 */
	public void loadMore() {
		// page is raised before the URL is built, so after refresh the first loadMore asks for
		// page 2.
		++page;
		String url = "http://api.service.example/v1/activity/getByMallDist?dev=Android&mallid=" + (pos == 0 ? 0 : mall.get(pos - 1).getId())/*商场id*/+"&x="+ location.getLongitude()
				+"&y="+location.getLatitude() + "&page=" + page+"&areaid="+area.getId();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				ResponseActivity responseActivity = new Gson().fromJson(responseInfo.result.toString(), ResponseActivity.class);
				if (ResponseCodeUtil.dealWithCode(BusinessCircleActivity.this, responseActivity.getCode())) {
					// New items are appended to the list the adapter already shows, and the
					// adapter is then notified.
					data.addAll(responseActivity.getData());
					adapter.notifyDataSetChanged();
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
				ToastTool.showToast(BusinessCircleActivity.this, R.string.error_network);
				refreshLayout.setRefreshing(false);
				listView.setState(LoadingFooter.State.TheEnd);
			}
		});
	}

	@Override
	public void onRefresh() {
		// The refresh is posted to the handler and runs after this callback returns, not inside
		// it.
		handler.sendEmptyMessage(Constants.MSG_REFRESH);
	}

	@Override
	public void onLoadNext() {
		handler.sendEmptyMessage(Constants.MSG_LOAD_MORE);
	}

	@Override
	public void onClick(View v) {
		// Only ad pages carry a numeric tag, so a tagged view is an ad and an untagged one is
		// matched against back or img_more by identity.
		if(v.getTag() != null){
			String pos = v.getTag().toString();
			if(StringTools.isNumeric(pos)) {
				int p = Integer.valueOf(pos);
				// The index can be 2 or 3 when two ads were doubled, and it stays in range because
				// areaAds itself was doubled.
				startActivity(new Intent(BusinessCircleActivity.this, AtyDetailsActivity.class).putExtra("id", areaAds.get(p).getActivity_id()));
			}
		} else {
			if (v == back) {
				setResult(RESULT_OK);
				finish();
			} else if (v == img_more) {
				// A single line means every mall title is already visible, so there is nothing to
				// expand.
				if(flowLayout.getLines()==1){
					ToastTool.showToast(this,"没有更多商场");
				}else {
					showFlowLayout();
				}
			}
		}
	}

	/*展开商场列表*/
	private void showFlowLayout() {
		// The button is hidden because the expansion is one-way: the row is set to wrap all its
		// lines and is never collapsed again.
		img_more.setVisibility(View.GONE);
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layout.setLayoutParams(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (viewPager != null) {	// null when opened without a circle
			viewPager.stopAutoSliding();
		}
	}
}
