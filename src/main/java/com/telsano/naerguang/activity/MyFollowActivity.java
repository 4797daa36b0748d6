/*
 * Shows the user's followed list and lets each entry be unfollowed or followed again in place.
 * onCreate sends a GET request; when ResponseCodeUtil accepts the code, it stores the parsed list
 * in `data` and only then builds the adapter, so the adapter never reads a null list. Each row
 * shows a logo, a title and one of two controls, an options icon or a follow button, chosen from
 * the `unfollowed` set. Both controls call ActionUtil.followOperate and, on an accepted code,
 * update that set and swap the row's visible control. No code here removes rows, so a position
 * captured at bind time keeps pointing at the same entry.
 */
package com.telsano.naerguang.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.R;
import com.telsano.naerguang.entity.ResponseFollow;
import com.telsano.naerguang.tools.ActionUtil;
import com.telsano.naerguang.tools.DensityUtil;
import com.telsano.naerguang.tools.ResponseCodeUtil;
import com.telsano.naerguang.tools.ToastTool;
import com.telsano.naerguang.view.MyPopupWindow;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowActivity extends BaseSlidingActivity implements View.OnClickListener {

    private ImageView back;
    private RecyclerView recyclerView;
    private FollowListAdapter adapter;
    /**
     * Stays null until the list request succeeds; the adapter, which reads it in every method, is
     * only created after it is assigned.
     */
    private List<ResponseFollow.Follow> data;
    /** Ids unfollowed on this screen, so that recycled rows show the right control. */
    private Set<String> unfollowed = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarColor(ContextCompat.getColor(this, R.color.red));
        setContentView(R.layout.activity_my_follow);

        // Must run before the request is sent, because the success callback uses `recyclerView`,
        // which is looked up here.
        init();

        //获取已关注列表
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET,
                Constants.url_follow_get_list,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        // The raw result string is parsed with Gson, and the list is kept only
                        // when dealWithCode accepts the response code; otherwise the screen stays
                        // empty.
                        ResponseFollow responseFollow = new Gson().fromJson(responseInfo.result.toString(), ResponseFollow.class);
                        if (ResponseCodeUtil.dealWithCode(MyFollowActivity.this, responseFollow.getCode())) {
                            data = responseFollow.getData();

                            //设置适配器
                            adapter = new FollowListAdapter();
                            // The adapter is built only after `data` is assigned, so getItemCount
                            // never sees null.
                            recyclerView.setAdapter(adapter);
                            // Each ViewHolder copies the adapter's listener when it is created, so
                            // only holders created after this call receive it.
                            adapter.setOnItemClickListener(onItemClickListener);
                            recyclerView.setLayoutManager(new LinearLayoutManager(MyFollowActivity.this));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());

                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On network failure only a toast is shown, `data` stays null and no
                        // adapter is set.
                        ToastTool.showToast(MyFollowActivity.this, R.string.error_network);
                    }
                }
        );

    }

    /**
     * 初始化视图
     */
    private void init() {
        back = (ImageView) findViewById(R.id.back);
        recyclerView = (RecyclerView) findViewById(R.id.listView);

        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Returns RESULT_OK to the caller before closing.
        if (v == back) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * * RecyclerView的item点击事件接口  *
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Row taps arrive here through each ViewHolder, but the body takes no action, so tapping a row
     * has no effect.
     */
    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

        }
    };

    /**
     * 关注列表 RecyclerView 的适配器
     */
    public class FollowListAdapter extends RecyclerView.Adapter<FollowListAdapter.ViewHolder> {

        /**
         * This is the adapter's own field and is separate from the activity field of the same
         * name; setOnItemClickListener fills it.
         */
        private OnItemClickListener onItemClickListener;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(LayoutInflater.from(MyFollowActivity.this)
                    .inflate(R.layout.item_my_follow, viewGroup, false), onItemClickListener);

        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Each bind sets every part of the row, because rows are recycled. If the entry's id
            // is in `unfollowed`, the follow button is shown and the options icon is hidden;
            // otherwise the reverse.
            ImageLoader.getInstance().displayImage(data.get(position).getLogo(), holder.img_head,
                    MyApplication.getHeadOptions());
            holder.tv_name.setText(data.get(position).getTitle());
            boolean followed = !unfollowed.contains(data.get(position).getId());
            holder.tv_follow.setVisibility(followed ? View.GONE : View.VISIBLE);
            holder.img_options.setVisibility(followed ? View.VISIBLE : View.GONE);

            //设置点击监听器
            //关注
            holder.tv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is false here, to follow again, and true at the unfollow call
                    // below. `position` is the position at bind time, held by the anonymous class
                    // because it is final.
                    ActionUtil.followOperate(MyFollowActivity.this, data.get(position).getId(), false,
                            new ActionUtil.OperateCallBack() {
                                @Override
                                public void onSuccess(ResponseInfo<Object> responseInfo) {
                                    // Only the "code" field is read, as plain JSON. A
                                    // JSONException is logged and leaves the row as it was.
                                    try {
                                        //关注成功
                                        if (ResponseCodeUtil.dealWithCode(MyFollowActivity.this,
                                                new JSONObject(responseInfo.result.toString()).getInt("code"))) {
                                            // Removing the id keeps the row showing the followed
                                            // state when it is bound again later, and the next two
                                            // lines update the row that is on screen now.
                                            unfollowed.remove(data.get(position).getId());
                                            holder.tv_follow.setVisibility(View.GONE);
                                            holder.img_options.setVisibility(View.VISIBLE);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    ToastTool.showToast(MyFollowActivity.this, R.string.error_network);
                                }
                            });
                }
            });

            //高级操作
            holder.img_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup has a single entry, so the clicked index `pos` is not checked and
                    // any click means unsubscribe.
                    MyPopupWindow popupWindow = new MyPopupWindow(MyFollowActivity.this,
                            new String[]{"取消订阅"});
                    // The height and width are given in dp and converted to pixels for the current
                    // screen density.
                    popupWindow.setHeight(DensityUtil.dip2px(MyFollowActivity.this, 30));
                    popupWindow.setWidth(DensityUtil.dip2px(MyFollowActivity.this, 86));
                    popupWindow.setOnPopupItemClickListener(new MyPopupWindow.OnPopupItemClickListener() {
                        @Override
                        public void onClick(int pos) {

                            ActionUtil.followOperate(MyFollowActivity.this, data.get(position).getId(), true,
                                    new ActionUtil.OperateCallBack() {
                                        @Override
                                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                                            try {
                                                //取关成功
                                                if (ResponseCodeUtil.dealWithCode(MyFollowActivity.this,
                                                        new JSONObject(responseInfo.result.toString()).getInt("code"))) {
                                                    // Recording the id makes later binds of this entry
                                                    // show the follow button instead of the options
                                                    // icon.
                                                    unfollowed.add(data.get(position).getId());
                                                    holder.tv_follow.setVisibility(View.VISIBLE);
                                                    holder.img_options.setVisibility(View.GONE);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            ToastTool.showToast(MyFollowActivity.this, R.string.error_network);
                                        }
                                    });
                        }
                    });
                    // The vertical offset is minus half of one dp in pixels, so the popup overlaps
                    // the icon slightly. Integer division truncates, so if dip2px returns 3, the
                    // offset is -3 / 2 = -1.
                    popupWindow.showAsDropDown(holder.img_options, 0,
                            -DensityUtil.dip2px(MyFollowActivity.this, 1) / 2);
                }
            });
        }

        @Override
        public int getItemCount() {
            // `data` is already set by the time this adapter exists, because it is constructed
            // only after the assignment in onCreate's success callback.
            return data.size();
        }


        /**
         * * 设置item点击的回调  *
         *
         * @param onItemClickListener
         */
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView img_head;
            TextView tv_name;
            ImageView img_options;
            TextView tv_follow;

            OnItemClickListener onItemClickListener;

            public ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
                super(itemView);
                img_head = (ImageView) itemView.findViewById(R.id.img_head);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                img_options = (ImageView) itemView.findViewById(R.id.img_options);
                tv_follow = (TextView) itemView.findViewById(R.id.tv_follow);

                this.onItemClickListener = onItemClickListener;
                // The whole row is made clickable, and taps are forwarded to the listener handed
                // in by onCreateViewHolder.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the layout is
                // changing, and that value is passed on unchanged.
                if (v == this.itemView && onItemClickListener != null) {
                    onItemClickListener.onItemClick(itemView, getAdapterPosition());
                }
            }
        }
    }
}
