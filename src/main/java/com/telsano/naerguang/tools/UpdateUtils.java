/*
 * Checks a remote JSON file for a newer version code and, if the user agrees, downloads and
 * installs the new APK. checkAppVersion shows a loading dialog, compares the remote versionCode
 * with the installed one, and offers an update dialog. updateApp queues the download with
 * DownloadManager and registers a receiver that waits for that download to complete. Before the
 * install screen opens, isSignedLikeThisApp confirms the file carries this app's package name and
 * signing certificates; if it does not, the file is deleted.
 */
package com.telsano.naerguang.tools;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.R;
import com.telsano.naerguang.view.LoadDialog;
import com.telsano.naerguang.view.NormalDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils {
    /**
     * The loading dialog is dismissed on failure and on success, including after JSON or package
     * errors, which are only logged.
     */
    public static void checkAppVersion(final Context context) {
        final LoadDialog loadDialog = new LoadDialog(context);
        loadDialog.show();
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, "http://cdn.app.example/android-c.json", new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                PackageManager manager = context.getPackageManager();
                PackageInfo packageInfo;
                try {
                    packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                    // The response must carry versionCode, versionName, description and date. A
                    // missing key throws JSONException, so no dialog is shown.
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                    int versionCodeCur = packageInfo.versionCode;
                    int versionCodeNew = jsonObject.getInt("versionCode");
                    // Only a strictly greater remote code offers an update; an equal code counts
                    // as current.
                    if (versionCodeNew > versionCodeCur) {
                        final NormalDialog dialog = new NormalDialog(context);
                        String content = "检查到新版本" + jsonObject.getString("versionName");
                        if (!TextUtils.isEmpty(jsonObject.getString("description")))
                            content += "\n" + jsonObject.getString("description");
                        // The date is in seconds, and 0 means it is left out. Casting to long
                        // before multiplying avoids int overflow: 1,700,000,000 × 1000 is past the
                        // int maximum, but as a long it gives 1,700,000,000,000 ms for the
                        // formatter.
                        if (jsonObject.getInt("date") != 0)
                            content += "\n" + new SimpleDateFormat("yyyy.MM.dd  HH:mm", Locale.getDefault()).format((long) jsonObject.getInt("date") * 1000);
                        dialog.setContent(content);
                        dialog.setPositiveButton("立即更新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateApp(context);
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton("暂不更新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadDialog.dismiss();
            }
        });
    }

    public static void updateApp(Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://cdn.app.example/app.apk?attname="));
        request.setTitle(context.getString(R.string.app_name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.app_name) + ".apk");
        request.setDestinationUri(Uri.fromFile(file));
        // The enqueue id is kept so the receiver reacts only to this download and ignores
        // completions of others.
        final long mReference = downloadManager.enqueue(request);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (mReference == reference) {
                    // Unregistering on the first matching broadcast makes the receiver fire once.
                    // It was registered on the application context, so it is unregistered there
                    // too.
                    context.getApplicationContext().unregisterReceiver(this);
                    ToastTool.showToast(context.getApplicationContext(), "下载完成");
                    // A file that fails the signature check is deleted, and no install starts.
                    if (!isSignedLikeThisApp(context.getApplicationContext(), file)) {
                        file.delete();
                        return;
                    }
                    Intent newIntent = new Intent("android.intent.action.VIEW");
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, not from an Activity.
                    newIntent.setDataAndType(Uri.parse("file://" + file.getPath()), "application/vnd.android.package-archive");
                    context.getApplicationContext().startActivity(newIntent);
                }
            }
        };
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * Returns true only when the archive parses, has at least one signature, and declares this
     * app's package name. Its signature array must also equal the installed one element by
     * element, in order. Any failure, including the installed package not being found, returns
     * false.
     */
    private static boolean isSignedLikeThisApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
