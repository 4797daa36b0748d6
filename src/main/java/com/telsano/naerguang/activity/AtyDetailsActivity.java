/*
 * Shows one activity record as a list screen: the record's text and cover form a header view, and
 * its extra photos are the list rows. The record comes either as a JSON string extra or, failing
 * that, is fetched from the server by an id extra. Once it is loaded, setData fills the views and
 * picks a button bar from the record's state. The bar can lead to editing, deleting or submitting
 * for review. Back and delete end the screen with different result codes, and back also reports
 * the position, click text and praise text to the caller.
 */
package com.telsano.naerguang.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.R;
import com.telsano.naerguang.adapter.ImageListAdapter;
import com.telsano.naerguang.entity.Activity;
import com.telsano.naerguang.tools.ActionUtil;
import com.telsano.naerguang.tools.ResponseCodeUtil;
import com.telsano.naerguang.tools.ToastTool;
import com.telsano.naerguang.tools.TypefaceTool;
import com.telsano.naerguang.view.CheckableImageView;
import com.telsano.naerguang.view.CheckableTextView;
import com.telsano.naerguang.view.LoadDialog;
import com.telsano.naerguang.view.NormalDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtyDetailsActivity extends BaseSlidingActivity implements View.OnClickListener {

    private ImageView back;
    private View layout_draft;
    private TextView tv_edit;
    private TextView tv_delete_draft;
    private TextView tv_commit;
    private View layout_display;
    private TextView tv_click;
    private CheckableTextView tv_praise;
    private TextView tv_delete_display;

    private ImageView img_head;
    private TextView tv_name;
    private TextView tv_time;
    private CheckableImageView img_follow;
    private ImageView img;
    private TextView tv_title;
    private TextView tv_date;
    private TextView tv_address;
    private TextView tv_content;
    private TextView tv_sale_title;
    private TextView tv_sale;
    private ListView listView;

    private LoadDialog loadDialog;

    private Typeface tf_fzlthjw;
    private Typeface tf_fzltxihjw;
    private SimpleDateFormat sdf;

    /**
     * Set once, from the extra or the server response, before setData; every click handler that
     * setData wires up reads it afterwards.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarColor(ContextCompat.getColor(this, R.color.black_bg));
        setContentView(R.layout.activity_aty_details);
        // Must run before setData, which writes into the views found here.
        init();

        HttpUtils httpUtils = MyApplication.getHttpUtils();
        // Created before any load path, because setData and showError both dismiss it.
        loadDialog = new LoadDialog(this);

        tf_fzlthjw = TypefaceTool.getTypeface(this, TypefaceTool.TYPE_FZLTHJW);
        tf_fzltxihjw = TypefaceTool.getTypeface(this, TypefaceTool.TYPE_FZLTXIHJW);
        // Formats year, month and day with Chinese unit characters in the device locale; created
        // before setData, which uses it for every date.
        sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

        // A non-empty "activity" extra wins; "id" is only read when it is absent.
        String jsonStr = getIntent().getStringExtra("activity");
        String id = getIntent().getStringExtra("id");

        // 如果指定了待显示的活动实例
        if (!TextUtils.isEmpty(jsonStr)) {
            activity = new Gson().fromJson(jsonStr, Activity.class);
            setData();
            ActionUtil.addClick(this, activity.getId());
        } else {
            // 没有指定活动实例，并且也没有活动ID，只能显示错误信息，然后关闭Activity
            if (TextUtils.isEmpty(id)) {
                showError();
            } else {
                // Dismissed at the end of setData(), by showError() or on a rejected code. The
                // dismiss in setData() also covers the JSON-extra path, where it was never shown.
                loadDialog.show();
                httpUtils.send(HttpRequest.HttpMethod.GET,
                        "http://api.sample.example/v1/activity/getById?dev=Android&activityid=" + id,
                        new RequestCallBack<Object>() {
                            @Override
                            public void onFailure(HttpException e, String s) {
                                showError();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                try {
                                    // A body without "code" or "data", or one that is not JSON,
                                    // throws JSONException and ends in showError.
                                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                                    // 获取状态码
                                    int code = jsonObject.getInt("code");

                                    // The payload is parsed only when dealWithCode accepts the
                                    // code; otherwise the loading dialog is closed.
                                    if (ResponseCodeUtil.dealWithCode(AtyDetailsActivity.this, code)) {
                                        activity = new Gson().fromJson(jsonObject.get("data").toString(), Activity.class);
                                        setData();
                                        ActionUtil.addClick(AtyDetailsActivity.this, activity.getId());
                                    } else {
                                        loadDialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    showError();
                                }
                            }
                        });
            }
        }
    }

    // 弹窗提示未找到该活动，确认后关闭页面
    private void showError() {
        // Dismissing first closes the loading dialog on the network paths. The dialog that follows
        // stays open until the user confirms, and only then does the screen close.
        loadDialog.dismiss();
        final NormalDialog normalDialog = new NormalDialog(this);
        normalDialog.setContent("没有找到该活动");
        normalDialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        normalDialog.show();
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);

        layout_draft = findViewById(R.id.layout_draft);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_delete_draft = (TextView) findViewById(R.id.tv_delete_draft);
        tv_commit = (TextView) findViewById(R.id.tv_commit);

        layout_display = findViewById(R.id.layout_display);
        tv_click = (TextView) findViewById(R.id.tv_click);
        tv_praise = (CheckableTextView) findViewById(R.id.tv_praise);
        tv_delete_display = (TextView) findViewById(R.id.tv_delete_display);

        img_head = (ImageView) findViewById(R.id.img_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        img_follow = (CheckableImageView) findViewById(R.id.img_follow);

        // The details are inflated as a list header so they scroll together with the photo rows.
        // The header is added here, before setData sets the adapter.
        View header = View.inflate(this, R.layout.header_aty_details, null);

        img = (ImageView) header.findViewById(R.id.img);
        tv_title = (TextView) header.findViewById(R.id.tv_title);
        tv_date = (TextView) header.findViewById(R.id.tv_date);
        tv_address = (TextView) header.findViewById(R.id.tv_address);
        tv_content = (TextView) header.findViewById(R.id.tv_content);
        tv_sale_title = (TextView) header.findViewById(R.id.tv_sale_title);
        tv_sale = (TextView) header.findViewById(R.id.tv_sale);

        listView = (ListView) findViewById(R.id.listView);
        listView.addHeaderView(header);

        // The other buttons get listeners in setData, and only for states that show them.
        back.setOnClickListener(this);
    }

    private void setData() {
        // The appended query asks the image server for a 70x70 center-cropped, auto-oriented
        // thumbnail, shown as a round avatar.
        ImageLoader.getInstance().displayImage(activity.getInfo().getLogo()
                + "?imageMogr2/auto-orient/thumbnail/!70x70r/gravity/Center/crop/70x70", img_head,
                MyApplication.getHeadOptions());
        tv_name.setText(activity.getInfo().getTitle());
        tv_address.setTypeface(tf_fzlthjw);
        tv_address.setText(activity.getInfo().getAddress_detail());

        // 是否显示关注图标
        if (TextUtils.isEmpty(activity.getBusiness_id())
                || activity.getBusiness_id().equals("0")) {
            img_follow.setVisibility(View.GONE);
        } else {
            img_follow.setEnabled(false);
            ActionUtil.isFollow(activity.getBusiness_id(), new ActionUtil.BooleanCallBack() {
                @Override
                public void onResult(boolean isFollow) {
                    img_follow.setChecked(isFollow);
                    img_follow.setEnabled(true);
                }
            });
            img_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionUtil.followOperate(AtyDetailsActivity.this, activity.getBusiness_id(), img_follow, null);
                }
            });
        }

        // The field must be a decimal string of epoch seconds. Multiplying by 1000 gives
        // milliseconds for format, e.g. "86400" becomes 86,400,000 ms, one day after the epoch.
        tv_time.setText(sdf.format(Long.valueOf(activity.getState_update_time()) * 1000));

        // 设置图片大小
        ImageLoader.getInstance().displayImage(activity.getMain_photo()
                + "?imageMogr2/auto-orient/thumbnail/800x/interlace/1", img);
        tv_title.setTypeface(tf_fzlthjw);
        tv_title.setText(activity.getTitle());

        // Start date, the time_space separator string, then end date, all in the same
        // day-precision format.
        String time = sdf.format(Long.valueOf(activity.getStart_time()) * 1000) +
                getString(R.string.time_space) + sdf.format(Long.valueOf(activity.getEnd_time()) * 1000);
        tv_date.setTypeface(tf_fzltxihjw);
        tv_date.setText(time);
        tv_content.setText(activity.getDescription());
        // 设置优惠内容
        if (TextUtils.isEmpty(activity.getAtt_activity())) {
            tv_sale.setVisibility(View.GONE);
            tv_sale_title.setVisibility(View.GONE);
        } else {
            tv_sale_title.setTypeface(tf_fzlthjw);
            tv_sale.setText(activity.getAtt_activity());
        }

        // 设置ListView
        List<String> list = new ArrayList<>();
        // att_photo is used only when it is a JSON array of objects with a "url" field. Any other
        // text gives the urls read before the error (or none), but an adapter is still set.
        if (!TextUtils.isEmpty(activity.getAtt_photo())) {
            if (activity.getAtt_photo().startsWith("[")) {
                try {
                    JSONArray jsonArray = new JSONArray(activity.getAtt_photo());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String url = jsonArray.getJSONObject(i).getString("url");
                        list.add(url);
                    }
                    ImageListAdapter imageListAdapter = new ImageListAdapter(this, list);
                    listView.setAdapter(imageListAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.setAdapter(new ImageListAdapter(this, list));
                }
            } else {
                ImageListAdapter imageListAdapter = new ImageListAdapter(this, list);
                listView.setAdapter(imageListAdapter);
            }
        } else {
            ImageListAdapter imageListAdapter = new ImageListAdapter(this, list);
            listView.setAdapter(imageListAdapter);
        }

        // 活动状态：1 草稿，2 待审，3 已通过，4 不通过，5 已上线，6 已下线
        int state = Integer.valueOf(activity.getState());
        switch (state) {
            // Only a draft gets a commit listener; the next three states reuse tv_commit as a
            // plain status label.
            case Constants.STATE_DRAFT:
                layout_draft.setVisibility(View.VISIBLE);
                tv_edit.setOnClickListener(this);
                tv_delete_draft.setOnClickListener(this);
                tv_commit.setOnClickListener(this);
                tv_commit.setText(getString(R.string.commit_check));
                break;
            case Constants.STATE_CHECK_PENDING:
                layout_draft.setVisibility(View.VISIBLE);
                tv_edit.setOnClickListener(this);
                tv_delete_draft.setOnClickListener(this);
                tv_commit.setText(getString(R.string.activity_state_check_pending));
                break;
            case Constants.STATE_PASSED:
                layout_draft.setVisibility(View.VISIBLE);
                tv_edit.setOnClickListener(this);
                tv_delete_draft.setOnClickListener(this);
                tv_commit.setText(getString(R.string.activity_state_passed));
                break;
            case Constants.STATE_FAILED:
                layout_draft.setVisibility(View.VISIBLE);
                tv_edit.setOnClickListener(this);
                tv_delete_draft.setOnClickListener(this);
                tv_commit.setText(getString(R.string.activity_state_failed));
                break;
            // Praise is disabled until isPraise answers. After that the count is loaded, the click
            // listener is attached and the button is enabled, so a tap always starts from the
            // known state.
            case Constants.STATE_UNDERWAY:
                layout_display.setVisibility(View.VISIBLE);
                tv_praise.setEnabled(false);
                ActionUtil.setNumAndAdd(this,
                        "http://api.sample.example/v1/count/pvNum?dev=Android&activityid=" + activity.getId(),
                        tv_click);
                ActionUtil.isPraise(activity.getId(), new ActionUtil.BooleanCallBack() {
                    @Override
                    public void onResult(boolean isPraise) {
                        tv_praise.setChecked(isPraise);
                        ActionUtil.setNum(AtyDetailsActivity.this,
                                "http://api.sample.example/v1/praise/praiseNum?dev=Android&id=" + activity.getId(),
                                tv_praise);
                        tv_praise.setEnabled(true);
                        tv_praise.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActionUtil.praiseOperate(AtyDetailsActivity.this, activity.getId(), tv_praise, null);
                            }
                        });
                    }
                });
                break;
            // An offline record shows its stored pv value without any request and offers only
            // delete.
            case Constants.STATE_FINISHED:
                layout_display.setVisibility(View.VISIBLE);
                tv_delete_display.setVisibility(View.VISIBLE);
                tv_delete_display.setOnClickListener(this);
                tv_click.setText(activity.getPv());
                tv_praise.setText("");// 已下线的活动不显示点赞数
                break;
        }
        loadDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Returns pos (-1 if the caller sent none) with the current click and praise texts under
        // RESULT_OK, so the caller can refresh its row.
        Intent i = new Intent();
        i.putExtra("pos", getIntent().getIntExtra("pos", -1));
        i.putExtra("click", tv_click.getText().toString());
        i.putExtra("praise", tv_praise.getText().toString());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields assigned in init.
        if (v == back) {
            onBackPressed();
        } else if (v == tv_edit) {
            // Passes the record back as JSON under the same "activity" key that this screen reads.
            startActivity(new Intent(this, EditAtyActivity.class)
                    .putExtra("activity", new Gson().toJson(activity)));
        } else if (v == tv_delete_draft) {
            delete();
        } else if (v == tv_commit) {
            // Requests state 2, pending review. On an accepted code the button is disabled and
            // relabelled so it cannot be submitted twice. A malformed body is only logged.
            ActionUtil.updateActivityState(activity.getId(), "2", new ActionUtil.OperateCallBack() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        int code = jsonObject.getInt("code");
                        if (ResponseCodeUtil.dealWithCode(AtyDetailsActivity.this, code)) {
                            // 提交成功 则摁钮显示为待审
                            ToastTool.showToast(AtyDetailsActivity.this, "提交成功");
                            tv_commit.setEnabled(false);
                            tv_commit.setText(getString(R.string.activity_state_check_pending));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastTool.showToast(AtyDetailsActivity.this, R.string.error_network);
                }
            });

        } else if (v == tv_delete_display) {
            delete();
        }
    }

    /**
     * Shared by the draft bar and the offline bar. On an accepted code it finishes with
     * RESULT_CANCELED, which lets the caller tell a deletion from a normal back (RESULT_OK). A
     * malformed body is only logged and the screen stays open.
     */
    private void delete() {
        ActionUtil.deleteActivity(activity.getId(), new ActionUtil.OperateCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                    int code = jsonObject.getInt("code");
                    if (ResponseCodeUtil.dealWithCode(AtyDetailsActivity.this, code)) {
                        ToastTool.showToast(AtyDetailsActivity.this, "删除成功");
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastTool.showToast(AtyDetailsActivity.this, R.string.error_network);
            }
        });
    }
}
