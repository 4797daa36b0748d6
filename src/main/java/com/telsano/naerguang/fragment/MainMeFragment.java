/*
 * Shows the signed-in user's profile: the avatar, an editable nickname and a menu list, with the
 * user info loaded from shared preferences when the activity is created. Tapping the avatar picks
 * a photo from the gallery or the camera and sends it to ClipActivity. The clipped file is then
 * uploaded through Qiniu with a token fetched from the server, and the new avatar URL is saved to
 * the server and to preferences. judgeClick runs before each click action: while the nickname
 * field has focus, it commits or rejects the edit and swallows the click. cropFile carries the
 * image file across the three startActivityForResult steps.
 */
package com.telsano.naerguang.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.R;
import com.telsano.naerguang.activity.ClipActivity;
import com.telsano.naerguang.activity.MainActivity;
import com.telsano.naerguang.activity.MyFollowActivity;
import com.telsano.naerguang.activity.MyQRActivity;
import com.telsano.naerguang.activity.WebActivity;
import com.telsano.naerguang.adapter.MeListAdapter;
import com.telsano.naerguang.entity.ResponseUserInfo;
import com.telsano.naerguang.tools.ActionUtil;
import com.telsano.naerguang.tools.LogTool;
import com.telsano.naerguang.tools.SharedPreferencesTool;
import com.telsano.naerguang.tools.SoftKeyboardTool;
import com.telsano.naerguang.tools.StringTools;
import com.telsano.naerguang.tools.ToastTool;
import com.telsano.naerguang.tools.UriUtil;
import com.telsano.naerguang.view.LoadDialog;
import com.telsano.naerguang.view.NormalDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MainMeFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ImageView img_head, img_up;
    private EditText edt_name;
    private ListView listView;
    private ResponseUserInfo.UserInfo userInfo;
    /**
     * Request codes matched in onActivityResult: album pick, camera capture, then clipping of
     * either result.
     */
    private final int REQUEST_ALBUM = 1;
    private final int REQUEST_PHOTOGRAPH = 2;
    private final int REQUEST_CLIP = 3;
    /**
     * Set to a fresh timestamped .png path when a source is chosen. The camera writes into it, its
     * name becomes the upload key, and after clipping it points at the clipped file.
     */
    File cropFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_me, container, false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Slides the page in from above the screen on enter and back up on exit over 500 ms, using
        // the display height so it starts fully off-screen.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Animation animation;
        if (enter) {
            animation = new TranslateAnimation(0, 0, -dm.heightPixels, 0);
        } else {
            animation = new TranslateAnimation(0, 0, 0, -dm.heightPixels);
        }
        animation.setDuration(500);
        return animation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = getView();
        // getView is null if onCreateView returned no view; in that case nothing is set up.
        if (rootView != null) {
            init();
            String[] data = getResources().getStringArray(R.array.me_item);
            MeListAdapter adapter = new MeListAdapter(getActivity(), data);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            // userInfo is read once here and is the object later edited for both nickname and
            // avatar updates.
            userInfo = SharedPreferencesTool.getMyInfo(getActivity());
            // The same thumbnail suffix is appended to the new avatar URL after upload, so both
            // show the image the same way.
            ImageLoader.getInstance().displayImage(userInfo.getLogo()+"?imageMogr2/auto-orient/thumbnail/!200x200r/gravity/Center/crop/200x200", img_head, MyApplication.getHeadOptions());
            edt_name.setText(userInfo.getName());
            // Tapping anywhere on the page runs judgeClick, which commits a nickname that is being
            // edited.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    judgeClick();
                }
            });
        }


    }

    private void init() {
        img_head = (ImageView) rootView.findViewById(R.id.img_head);
        edt_name = (EditText) rootView.findViewById(R.id.edt_name);
        listView = (ListView) rootView.findViewById(R.id.listView);
        img_up = (ImageView) rootView.findViewById(R.id.img_up);
        img_head.setOnClickListener(this);
        img_up.setOnClickListener(this);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click that only ends nickname editing opens nothing.
            if (!judgeClick()) {
                // Positions follow the order of the me_item string array: QR code, follows, the
                // agreement page, then logout.
                switch (position) {
                    case 0:
                        startActivity(new Intent(getActivity(), MyQRActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), MyFollowActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), WebActivity.class)
                                .putExtra("web", Constants.WEB_AGREEMENT));
                        break;
                    case 3:
                        // Logout only happens from the dialog's positive button; the negative
                        // button just dismisses it.
                        final NormalDialog dialog = new NormalDialog(getActivity());
                        dialog.setContent("确认退出登录么？");
                        dialog.setPositiveButton("退出", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogTool.logout(getActivity(), false);
                            }
                        });
                        dialog.setNegativeButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        break;
                }
            }

        }
    };

    @Override
    public void onClick(View v) {
        if (!judgeClick()) {
            if (v == img_head) {
                final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
                dialog.setContentView(R.layout.dialog_att_choose);
                //选择相册
                dialog.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name comes from the current milliseconds under Constants.IMG_PATH.
                        // Nothing is written to this file here; its name is kept as the upload
                        // key.
                        cropFile = new File(Constants.IMG_PATH + System.currentTimeMillis() + ".png");
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        MainMeFragment.this.startActivityForResult(intent, REQUEST_ALBUM);
                        dialog.dismiss();
                    }
                });
                //选择拍照
                dialog.findViewById(R.id.tv_photograph).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cropFile = new File(Constants.IMG_PATH + System.currentTimeMillis() + ".png");
                        // EXTRA_OUTPUT has the camera save the full image into cropFile, so the
                        // result is read from that file rather than from the returned Intent.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri imgPath = Uri.fromFile(cropFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgPath);
                        intent.putExtra("return-data", false);
                        MainMeFragment.this.startActivityForResult(intent, REQUEST_PHOTOGRAPH);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (v == img_up) {
                ((MainActivity) getActivity()).clickMenu();
            }
        }
    }

    /**
     * Returns true when the click was used to finish nickname editing, so callers skip their own
     * action; it returns false whenever the field is unfocused.
     */
    public boolean judgeClick() {
        boolean res = false;
        if (edt_name.isFocused()) {
            // Special characters are removed by StringTools and whitespace is trimmed before the
            // empty check.
            String name = StringTools.replaceSpecialCharacter(edt_name.getText().toString()).trim();
            if (TextUtils.isEmpty(name)) {
                ToastTool.showToast(getActivity(), "昵称不能为空");
                // An empty name restores the last saved one instead of being sent.
                edt_name.setText(userInfo.getName());
            } else {
                // userInfo is changed before the request is sent, and preferences only receive the
                // new name once the server accepts it.
                userInfo.setName(name);
                ActionUtil.updateUserInfo(getActivity(), userInfo, new ActionUtil.OperateCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        ToastTool.showToast(getActivity(), "昵称修改成功");
                        SharedPreferencesTool.putMyInfo(getActivity(), userInfo);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
            }
            // Focus is cleared in both branches, which ends the editing state so the next click
            // goes through.
            SoftKeyboardTool.closeKeyboard(edt_name);
            edt_name.clearFocus();
            res = true;
        }
        return res;
    }


    /**
     * 跳转裁剪图片
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // The picked or captured Uri is turned into a file path for ClipActivity, whose result
        // arrives as REQUEST_CLIP.
        String path = UriUtil.getPath(getActivity(), uri);
        startActivityForResult(new Intent(getActivity(), ClipActivity.class).putExtra("path", path), REQUEST_CLIP);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and unknown request codes match no branch and are ignored.
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK) {
            //相册
            startPhotoZoom(data.getData());
        } else if (requestCode == REQUEST_PHOTOGRAPH && resultCode == Activity.RESULT_OK) {
            //  照相
            startPhotoZoom(Uri.fromFile(cropFile));
        } else if (requestCode == REQUEST_CLIP && resultCode == Activity.RESULT_OK) {
            // The key must be read before cropFile is replaced. It is the timestamped name chosen
            // with the source, while the uploaded bytes come from the clipped file at the returned
            // "path".
            String key = cropFile.getName();
            cropFile = new File(data.getStringExtra("path"));
            uploadFile(cropFile, key);
        }
    }

    //上传图片
    private void uploadFile(final File file, final String key) {
        // The dialog is dismissed on token request failure, on an empty token, and when the upload
        // completes, whether or not it succeeded.
        final LoadDialog loadDialog = new LoadDialog(getActivity(), R.style.dialog);
        loadDialog.show();
        String url = "http://api.sample-service.example/v1/qiniu/getToken";
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastTool.showToast(getActivity(), R.string.error_network);
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String token = null;
                try {
                    // If the body is not JSON or lacks "uptoken", token stays null and the empty
                    // branch below closes the dialog without uploading.
                    token = new JSONObject(responseInfo.result.toString()).getString("uptoken");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Upload settings: connect timeout 10, response timeout 60, and the Zone.zone0
                // zone.
                Configuration configuration = new Configuration.Builder()
                        .connectTimeout(10)
                        .responseTimeout(60)
                        .zone(Zone.zone0)
                        .build();
                UploadManager uploadManager = new UploadManager(configuration);
                if (!TextUtils.isEmpty(token)) {
                    uploadManager.put(file, key, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String s, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                            // On success the public URL is the CDN base plus the same key; it is
                            // shown at once and then stored in userInfo for the profile update.
                            if (info.isOK()) {
                                final String url = "http://cdn.sample-service.example/" + key;
                                ImageLoader.getInstance().displayImage(url+"?imageMogr2/auto-orient/thumbnail/!200x200r/gravity/Center/crop/200x200", img_head, MyApplication.getHeadOptions());
                                userInfo.setLogo(url);
                                //发送服务器更新图片
                                ActionUtil.updateUserInfo(getActivity(), userInfo, new ActionUtil.OperateCallBack() {
                                    @Override
                                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                                        // Preferences are written only after the server accepts
                                        // the new logo.
                                        SharedPreferencesTool.putMyInfo(getActivity(), userInfo);
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {

                                    }
                                });
                            }
                            loadDialog.dismiss();
                        }
                    }, new UploadOptions(null, null, false, new UpProgressHandler() {
                        @Override
                        public void progress(String s, double v) {
                            Log.d("---------", v * 100 + "%");
                        }
                    }, new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            return false;
                        }
                    }));
                } else {
                    loadDialog.dismiss();
                }
            }
        });
    }

}
