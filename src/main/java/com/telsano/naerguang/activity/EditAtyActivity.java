/*
 * A form screen for creating or editing an event record, which it sends to the server through
 * ActionUtil.editActivity. It starts empty when no "activity" JSON extra is given; otherwise it
 * parses that JSON, fills the form and rebuilds the attachment list. Some fields are written into
 * the shared `activity` object as soon as the user picks them: the dates, and the logo URL once
 * its upload finishes. The title, offer and description are read only on commit, after validation.
 * The logo goes album/camera → ClipActivity → upload, while attachments are uploaded directly;
 * both fetch a token by GET before the upload and rely on `cropFile` being set before the picker
 * starts.
 */
package com.telsano.naerguang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.R;
import com.telsano.naerguang.adapter.ImageGridAdapter;
import com.telsano.naerguang.entity.Activity;
import com.telsano.naerguang.entity.AttImage;
import com.telsano.naerguang.tools.ActionUtil;
import com.telsano.naerguang.tools.ResponseCodeUtil;
import com.telsano.naerguang.tools.SharedPreferencesTool;
import com.telsano.naerguang.tools.SoftKeyboardTool;
import com.telsano.naerguang.tools.StringTools;
import com.telsano.naerguang.tools.ToastTool;
import com.telsano.naerguang.tools.UriUtil;
import com.telsano.naerguang.view.LoadDialog;
import com.telsano.naerguang.view.MeasuredGridView;
import com.telsano.naerguang.view.MyScrollView;
import com.telsano.naerguang.view.NormalDialog;
import com.telsano.naerguang.view.pickerview.TimePopupWindow;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every clickable view by comparing the clicked view with the stored
 * fields, so each new clickable view needs both setOnClickListener in init() and a branch there.
 */
public class EditAtyActivity extends BaseSlidingActivity implements View.OnClickListener {
    /**
     * ALBUM and PHOTOGRAPH pick the logo, which then passes through ClipActivity (CLIP) before
     * upload; ATT is used for attachments from both album and camera, which skip cropping.
     */
    private final int REQUEST_CODE_ALBUM = 1;
    private final int REQUEST_CODE_PHOTOGRAPH = 2;
    private final int REQUEST_CODE_CLIP = 3;
    private final int REQUEST_CODE_ATT = 4;

    private ImageView back;
    private TextView tv_commit;
    private MyScrollView scrollView;
    private TextView tv_tips;
    private Switch switch_sale;
    private EditText edt_sale;
    private View line_sale;
    private EditText edt_content;
    private MeasuredGridView gridView;
    private ImageGridAdapter adapter;
    private OnAddClickListener onAddClickListener;
    /**
     * Set before the camera is launched, and before the album for the logo, so onActivityResult
     * can find the photo and reuse its timestamped name as the upload key; after clipping it is
     * replaced by the clipped file.
     */
    private File cropFile;
    /**
     * Kept index-aligned with `uris`; each entry holds a remote URL, and the list is serialized to
     * JSON as att_photo on commit.
     */
    private List<AttImage> att;

    //Logo布局
    private View layout_img;
    private ImageView img;
    private EditText edt_title;
    private TextView tv_date_start;
    private TextView tv_date_end;
    private TimePopupWindow pwTime;

    /**
     * Start and end times are held as strings of seconds since the epoch, and the commit check
     * treats the string "0" as unset.
     */
    private Activity activity;

    private SimpleDateFormat sdf;

    /**
     * True when no JSON extra was given; passed to editActivity so it can tell a create from an
     * update.
     */
    private boolean newActivity;

    private HttpUtils httpUtils;
    private List<String> uris;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_aty);

        setSystemBarColor(ContextCompat.getColor(this, R.color.black_bg));
        init();
        // Must be created before setData() runs below, because setData formats the start and end
        // dates with it.
        sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

        httpUtils = MyApplication.getHttpUtils();

        String json = getIntent().getStringExtra("activity");
        att = new ArrayList<>();
        uris = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            newActivity = true;
            activity = new Activity();
        } else {
            newActivity = false;
            // att_photo is a JSON array of objects with a "url" field; each URL goes into both
            // lists so their indexes match. If the JSON is malformed, entries parsed before the
            // error are kept.
            activity = new Gson().fromJson(json, Activity.class);
            if (!TextUtils.isEmpty(activity.getAtt_photo())) {
                try {
                    JSONArray jsonArray = new JSONArray(activity.getAtt_photo());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String url = jsonArray.getJSONObject(i).getString("url");
                        att.add(new AttImage(url));
                        uris.add(url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            setData();
        }

        // onAddClickListener was assigned in init(), so init() must run before this line or the
        // adapter receives null.
        adapter = new ImageGridAdapter(this, gridView, uris, onAddClickListener);
        gridView.setAdapter(adapter);

        /**
         * 长按图片删除
         */
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A position equal to uris.size() lies past the last image (with 3 images,
                // position 3) and is not deletable; returning false leaves the long press
                // unconsumed.
                if (position == uris.size()) return false;
                final NormalDialog dialog = new NormalDialog(EditAtyActivity.this);
                dialog.setContent("确认删除？");
                dialog.setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same index is removed from both lists to keep uris and att aligned.
                        uris.remove(position);
                        adapter.setData(uris);
                        att.remove(position);
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });
    }

    /**
     * 绑定控件，设置监听
     */
    private void init() {
        // Binds the views; every later method assumes these fields are non-null.
        back = (ImageView) findViewById(R.id.back);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        tv_tips = (TextView) findViewById(R.id.tv_tips);

        layout_img = findViewById(R.id.layout_img);
        img = (ImageView) findViewById(R.id.img);
        edt_title = (EditText) findViewById(R.id.edt_title);
        tv_date_start = (TextView) findViewById(R.id.tv_date_start);
        tv_date_end = (TextView) findViewById(R.id.tv_date_end);
        switch_sale = (Switch) findViewById(R.id.switch_sale);
        edt_sale = (EditText) findViewById(R.id.edt_sale);
        line_sale = findViewById(R.id.line_sale);
        edt_content = (EditText) findViewById(R.id.edt_content);
        gridView = (MeasuredGridView) findViewById(R.id.gridView);

        back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        tv_tips.setOnClickListener(this);

        layout_img.setOnClickListener(this);
        tv_date_start.setOnClickListener(this);
        tv_date_end.setOnClickListener(this);

        // The offer field is only hidden when the switch is off; commit reads it only while the
        // switch is checked.
        switch_sale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edt_sale.setVisibility(View.VISIBLE);
                    line_sale.setVisibility(View.VISIBLE);
                } else {
                    edt_sale.setVisibility(View.GONE);
                    line_sale.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 滚动时收起键盘
         */
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Only jumps of more than 20 between successive scroll positions close the
                // keyboard, so tiny scrolls while typing do not dismiss it.
                if (Math.abs(y - oldy) > 20) {
                    SoftKeyboardTool.closeKeyboard(EditAtyActivity.this);
                }
            }
        });

        /**
         * 添加图片
         */
        onAddClickListener = new OnAddClickListener() {
            @Override
            public void onAddClick() {
                // The limit of six is counted on att, which grows and shrinks in step with uris.
                if (att != null && att.size() >= 6) {
                    ToastTool.showToast(EditAtyActivity.this, "最多只能上传6张图片");
                    return;
                }
                final Dialog dialog = new Dialog(EditAtyActivity.this, R.style.dialog);
                dialog.setContentView(R.layout.dialog_att_choose);
                dialog.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_CODE_ATT);
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.tv_photograph).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //用于保存调用相机拍照后所生成的文件
                        cropFile = new File(Constants.IMG_PATH + System.currentTimeMillis() + ".png");
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        //指明存储图片或视频的地址Uri
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
                        // The camera writes its image to cropFile through EXTRA_OUTPUT, so
                        // onActivityResult gets no URI and falls back to that file.
                        intent.putExtra("return-data", false);
                        startActivityForResult(intent, REQUEST_CODE_ATT);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };
    }

    private void setData() {
        // The thumbnail query suffix asks for an 80-pixel-wide, auto-oriented image; after a fresh
        // logo upload, 800 is used instead.
        ImageLoader.getInstance().displayImage(activity.getMain_photo() + "?imageMogr2/auto-orient/thumbnail/80x/interlace/1", img);
        edt_title.setText(activity.getTitle());
        tv_date_start.setText(sdf.format(Long.valueOf(activity.getStart_time()) * 1000));
        tv_date_end.setText(sdf.format(Long.valueOf(activity.getEnd_time()) * 1000));
        // The offer switch is turned on only when the record already has offer text, which also
        // makes the field visible through the listener.
        if (!TextUtils.isEmpty(activity.getAtt_activity())) {
            switch_sale.setChecked(true);
            edt_sale.setText(activity.getAtt_activity());
        }
        edt_content.setText(activity.getDescription());
    }

    @Override
    public void onClick(View v) {
        String content;
        if (v == back) {
            // Returns RESULT_OK whether or not anything was saved.
            setResult(RESULT_OK);
            finish();
        } else if (v == tv_commit) {
            // main_photo is set only when a logo upload completes, so commit is blocked until the
            // logo has reached the server, not merely been picked.
            if (TextUtils.isEmpty(activity.getMain_photo())) {
                ToastTool.showToast(EditAtyActivity.this, "请设置主题图片");
                return;
            }
            /**
             * 标题
             */
            content = StringTools.replaceSpecialCharacter(edt_title.getText().toString()).trim();
            if (TextUtils.isEmpty(content)) {
                ToastTool.showToast(EditAtyActivity.this, "活动标题不能为空");
                return;
            } else {
                activity.setTitle(content);
            }
            /**
             * 起止时间
             */
            if (activity.getStart_time().equals("0")
                    || activity.getEnd_time().equals("0")) {
                ToastTool.showToast(EditAtyActivity.this, "请设置活动时间");
                return;
            }
            /**
             * 活动优惠（非必填项）
             */
            activity.setAtt_activity("");
            if (switch_sale.isChecked()) {
                // The offer text is saved untrimmed and only if it is not blank; else it is cleared.
                content = StringTools.replaceSpecialCharacter(edt_sale.getText().toString());
                if (!TextUtils.isEmpty(content.trim())) {
                    activity.setAtt_activity(content);
                }
            }
            /**
             * 活动详情
             */
            content = StringTools.replaceSpecialCharacter(edt_content.getText().toString());
            if (TextUtils.isEmpty(content.trim())) {
                ToastTool.showToast(EditAtyActivity.this, "活动详情不能为空");
                return;
            } else {
                activity.setDescription(content);
            }
            // An empty attachment list is stored as an empty string rather than "[]".
            activity.setAtt_photo(att.size() > 0 ? new Gson().toJson(att) : "");
            // The business id comes from the locally stored user info and is sent as a string.
            activity.setBusiness_id(SharedPreferencesTool.getMyInfo(this).getId() + "");
            ActionUtil.editActivity(activity, newActivity, new ActionUtil.OperateCallBack() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                        // dealWithCode decides from the server code whether the save succeeded;
                        // only then is the success toast shown. The screen stays open either way.
                        if (ResponseCodeUtil.dealWithCode(EditAtyActivity.this, jsonObject.getInt("code"))) {
                            ToastTool.showToast(EditAtyActivity.this, "保存成功");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastTool.showToast(EditAtyActivity.this, R.string.error_network);
                }
            });
        } else if (v == tv_tips) {
            // Tapping the tips text just hides it for this screen's lifetime.
            tv_tips.setVisibility(View.GONE);
        } else if (v == layout_img) {
            final Dialog dialog = new Dialog(this, R.style.dialog);
            dialog.setContentView(R.layout.dialog_att_choose);
            dialog.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album returns its own URI, but cropFile is still created here so that
                    // the clip result can take its timestamped name as the upload key.
                    cropFile = new File(Constants.IMG_PATH + System.currentTimeMillis() + ".png");
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_ALBUM);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.tv_photograph).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropFile = new File(Constants.IMG_PATH + System.currentTimeMillis() + ".png");
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
                    intent.putExtra("return-data", false);
                    startActivityForResult(intent, REQUEST_CODE_PHOTOGRAPH);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (v == tv_date_start) {
            pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
            pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // A date earlier than the current moment is rejected before any range check.
                    if (date.getTime() < System.currentTimeMillis()) {
                        ToastTool.showToast(EditAtyActivity.this, "不能小于当前时间");
                        return;
                    }
                    // An end time of 0 means unset and skips the check; otherwise seconds are
                    // scaled to ms, so an end of "1700000000" rejects any start after
                    // 1700000000000 ms.
                    if (Long.valueOf(activity.getEnd_time()) != 0 &&
                            Long.valueOf(activity.getEnd_time()) * 1000 < date.getTime()) {
                        ToastTool.showToast(EditAtyActivity.this, "开始时间不能大于结束时间");
                        return;
                    }
                    tv_date_start.setText(sdf.format(date));
                    // Stored as whole seconds by integer division: 1700000123456 ms becomes
                    // "1700000123".
                    activity.setStart_time((date.getTime() / 1000) + "");
                }
            });
            // The picker opens on today's date regardless of the value already chosen.
            pwTime.showAtLocation(tv_date_start, Gravity.BOTTOM, 0, 0, new Date());
            SoftKeyboardTool.closeKeyboard(this);
        } else if (v == tv_date_end) {
            pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
            pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    if (date.getTime() < System.currentTimeMillis()) {
                        ToastTool.showToast(EditAtyActivity.this, "不能小于当前时间");
                        return;
                    }
                    // Mirrors the start check: an unset start allows any future end, and otherwise
                    // the end must not precede start × 1000.
                    if (Long.valueOf(activity.getStart_time()) != 0 &&
                            Long.valueOf(activity.getStart_time()) * 1000 > date.getTime()) {
                        ToastTool.showToast(EditAtyActivity.this, "结束时间不能小于开始时间");
                        return;
                    }
                    tv_date_end.setText(sdf.format(date));
                    activity.setEnd_time((date.getTime() / 1000) + "");
                }
            });
            pwTime.showAtLocation(tv_date_end, Gravity.BOTTOM, 0, 0, new Date());
            // Closing the keyboard keeps it from covering the picker shown at the bottom.
            SoftKeyboardTool.closeKeyboard(this);
        }
    }

    private void startPhotoZoom(Uri uri) {
        // UriUtil turns the URI into a file path for ClipActivity; its result carries the clipped
        // file's path in the "path" extra.
        String path = UriUtil.getPath(this, uri);
        startActivityForResult(new Intent(this, ClipActivity.class)
                .putExtra("path", path).putExtra("type", 1), REQUEST_CODE_CLIP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks fall through and change nothing.
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK) {
            // The album returns the picked image as the intent's data URI.
            startPhotoZoom(data.getData());
        } else if (requestCode == REQUEST_CODE_PHOTOGRAPH && resultCode == RESULT_OK) {
            startPhotoZoom(Uri.fromFile(cropFile));
        } else if (requestCode == REQUEST_CODE_CLIP && resultCode == RESULT_OK) {
            // The key is read before cropFile is replaced, so the upload uses the launch-time name
            // such as "1700000000000.png", not the clipped file's name.
            String key = cropFile.getName();
            cropFile = new File(data.getStringExtra("path"));
            uploadFile(cropFile, key, true);
        } else if (requestCode == REQUEST_CODE_ATT && resultCode == RESULT_OK) {
            // Camera result: data is null or carries no URI here, so the file is the cropFile
            // created when the camera was launched and its name becomes the key.
            File file = cropFile;
            String key;
            // An album pick returns a URI; the key becomes a fresh millisecond timestamp and the
            // file the resolved path.
            if (data != null && data.getData() != null) {
                key = System.currentTimeMillis() + "";
                String path = UriUtil.getPath(this, data.getData());
                if (!TextUtils.isEmpty(path)) {
                    // The extension is the text after the last dot: "/a/b.jpg" gives "jpg"; a path
                    // with no dot yields the whole path.
                    String type = path.substring(path.lastIndexOf(".") + 1);
                    String[] imgArr = getResources().getStringArray(R.array.img);
                    boolean containResult = false;
                    for (String anImgArr : imgArr) {
                        if (anImgArr.equals(type)) {
                            containResult = true;
                            // Each accepted extension appends ".png" to the key, whatever the real
                            // format is.
                            key += ".png";
                        }
                    }
                    if (containResult) {
                        file = new File(path);
                    } else {
                        ToastTool.showToast(this, "无法识别的类型");
                        return;
                    }
                } else {
                    ToastTool.showToast(this, "无法识别的类型");
                    return;
                }
            } else {
                key = file.getName();
            }
            // The upload runs asynchronously while both lists are updated at once, so the grid
            // shows the local file before the upload finishes and att already holds the remote URL
            // built from the key.
            uploadFile(file, key, false);
            uris.add("file://" + file.getPath());
            adapter.setData(uris);
            att.add(new AttImage("http://cdn.example/" + key));
        }
    }

    /**
     * 获取上传凭证后上传图片
     */
    private void uploadFile(final File file, final String key, final boolean isLogo) {
        // The loading dialog spans both the token request and the upload; it is dismissed on token
        // failure or when the upload completes, whether or not it succeeded.
        final LoadDialog loadDialog = new LoadDialog(this, R.style.dialog);
        loadDialog.show();
        String url = "http://api.example/v1/qiniu/getToken";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastTool.showToast(EditAtyActivity.this, R.string.error_network);
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String token = null;
                try {
                    // The upload token is read from the "uptoken" field of the GET reply.
                    token = new JSONObject(responseInfo.result.toString()).getString("uptoken");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both timeouts are in seconds; a new UploadManager is built for each upload.
                Configuration config = new Configuration.Builder()
                        .connectTimeout(10) // 链接超时
                        .responseTimeout(60) // 服务器响应超时
                        .zone(Zone.zone0)
                        .build();
                UploadManager uploadManager = new UploadManager(config);
                uploadManager.put(file, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String k, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                        // Only a successful logo upload changes state here; attachments need
                        // nothing further because their URL was recorded when they were picked.
                        if (info.isOK()) {
                            if (isLogo) {
                                String url = "http://cdn.example/" + key;
                                ImageLoader.getInstance().displayImage(url + "?imageMogr2/auto-orient/thumbnail/800x/interlace/1", img);
                                activity.setMain_photo(url);
                            }
                        }
                        loadDialog.dismiss();
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        Log.d("---------", 100 * percent + "%");
                    }
                }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                }));
            }
        });
    }

    /**
     * The callback given to ImageGridAdapter for starting an attachment pick; the only
     * implementation shown is in init(), which enforces the six-image limit.
     */
    public interface OnAddClickListener {
        void onAddClick();
    }
}
