/*
 * Static helpers that send the app's activity, praise, follow, store and user requests through one
 * shared HttpUtils client and report back through small callback interfaces. Most handlers parse
 * the reply as JSON and act only when ResponseCodeUtil.dealWithCode accepts its "code" field. The
 * toggle operations first check login through DialogUtil, show a LoadDialog for the duration of
 * the request, and flip the checkable view only after the server accepts the change. A null
 * callback is allowed in every method that takes one and is simply skipped.
 */
package com.telsano.naerguang.tools;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.R;
import com.telsano.naerguang.entity.Activity;
import com.telsano.naerguang.entity.ResponseStoreInfo;
import com.telsano.naerguang.entity.ResponseUserInfo;
import com.telsano.naerguang.view.CheckableImageView;
import com.telsano.naerguang.view.CheckableTextView;
import com.telsano.naerguang.view.LoadDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class ActionUtil {
	/**
	 * Taken from MyApplication once, when the class loads, so every request below shares this
	 * client and its settings.
	 */
	private static HttpUtils httpUtils = MyApplication.getHttpUtils();

	/**
	 * Sends the whole Activity as a JSON body; isNewAc picks the add URL over the update URL. The
	 * callback gets the raw reply without any code check.
	 */
	public static void editActivity(Activity activity, boolean isNewAc, final OperateCallBack callBack) {
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(activity), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = isNewAc ? Constants.url_activity_add : Constants.url_activity_update;
		// Both outcomes are forwarded unchanged to the caller's callback.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				if (callBack != null) {
					callBack.onSuccess(responseInfo);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (callBack != null) {
					callBack.onFailure(e, s);
				}
			}
		});
	}

	/**
	 * The id is appended with "&" because the constant URL already carries a query string; the
	 * reply is forwarded without a code check.
	 */
	public static void deleteActivity(String id, final OperateCallBack callBack) {
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.url_activity_del + "&id=" + id, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				if (callBack != null) {
					callBack.onSuccess(responseInfo);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (callBack != null) {
					callBack.onFailure(e, s);
				}
			}
		});
	}
	/**
	 * Same pattern as deleteActivity, with both id and state appended unencoded to the query.
	 */
	public static void updateActivityState(String id,String state, final OperateCallBack callBack) {
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.url_activity_update_state + "&id=" + id+"&state="+state, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				if (callBack != null) {
					callBack.onSuccess(responseInfo);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (callBack != null) {
					callBack.onFailure(e, s);
				}
			}
		});
	}

	/**
	 * Receives either the raw server reply or the HttpException and message from a failed request.
	 */
	public interface OperateCallBack {
		public void onSuccess(ResponseInfo<Object> responseInfo);

		public void onFailure(HttpException e, String s);
	}

	/**
	 * Reduces a check to a single boolean, with failures reported as false.
	 */
	public interface BooleanCallBack {
		public void onResult(boolean result);
	}

	/**
	 * A non-empty businessId other than "0" selects the business lookup; otherwise mallId is used.
	 * For example businessId "0" and mallId "12" request the mall info with id=12.
	 */
	public static void getStoreInfo(final Context context, String businessId, String mallId, final GetStoreInfoCallBack callBack) {
		String url;
		if (!TextUtils.isEmpty(businessId) && !businessId.equals("0")) {
			url = "http://api.shopapp.example/v1/business/businessInfo?dev=Android&id=" + businessId;
		} else {
			url = "http://api.shopapp.example/v1/mall/mallInfo?dev=Android&id=" + mallId;
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				ResponseStoreInfo responseStoreInfo = new Gson().fromJson(responseInfo.result.toString(), ResponseStoreInfo.class);
				// The callback fires only when the reply parses to a non-null object and its code
				// is accepted; every other outcome produces no call at all.
				if (responseStoreInfo != null && ResponseCodeUtil.dealWithCode(context, responseStoreInfo.getCode())) {
					if (callBack != null) {
						callBack.onGet(responseStoreInfo.getData());
					}
				}
			}

			// Network failures are dropped, so callers get no signal in that case.
			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	/**
	 * 点击数增加
	 *
	 * @param aid
	 */
	public static void addClick(Context context, String aid) {
		// Fire-and-forget with no callback; a logged-in user's Constants.token is added to the
		// query, otherwise the count request goes out without it.
		if (SharedPreferencesTool.hasLogin(context)) {
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shopapp.example/v1/count/activityAddPv?dev=Android&token=" + Constants.token + "&aid=" + aid, null);
		} else {
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shopapp.example/v1/count/activityAddPv?dev=Android&aid=" + aid, null);
		}
	}

	/**
	 * Calls back true only when the reply's code is exactly 10007. Any other code, a parse error
	 * or a network failure gives false, so a non-null callback always gets exactly one result.
	 */
	public static void isPraise(String id, final BooleanCallBack callBack) {
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.url_activity_verify_praise + "&activityid=" + id, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				if (callBack != null) {
					try {
						if (new JSONObject(responseInfo.result.toString()).getInt("code") == 10007) {
							callBack.onResult(true);
						} else {
							callBack.onResult(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callBack.onResult(false);
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (callBack != null) {
					callBack.onResult(false);
				}
			}
		});
	}

	/**
	 * Expects a reply shaped like {"code":…, "data":{"count":…}} and writes the count into the
	 * view only when the code is accepted; a missing field raises JSONException and the view is
	 * left unchanged.
	 */
	public static void setNum(final Context context, String url, final TextView textView) {
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result.toString());
					if (ResponseCodeUtil.dealWithCode(context, jsonObject.getInt("code"))) {
						textView.setText(jsonObject.getJSONObject("data").getString("count"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	/**
	 * Like setNum, but a numeric count is shown one higher: "41" becomes "42". A non-numeric count
	 * is shown as it is.
	 */
	public static void setNumAndAdd(final Context context, String url, final TextView textView) {
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result.toString());
					if (ResponseCodeUtil.dealWithCode(context, jsonObject.getInt("code"))) {
						String n = jsonObject.getJSONObject("data").getString("count");
						if (StringTools.isNumeric(n)) {
							int num = Integer.parseInt(n);
							n = (num + 1) + "";
						}
						textView.setText(n);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	/**
	 * Returns at once if the login dialog had to be shown or the view is null, both before any
	 * loading dialog appears. The view's checked state picks the request: checked removes the
	 * praise, unchecked adds it.
	 */
	public static void praiseOperate(final Context context, String aid, final CheckableTextView textView, final OperateCallBack callBack) {
		if (DialogUtil.showNeedLoginDialog(context)) {
			return;
		}
		if (textView == null) {
			return;
		}
		String url;
		// Shown before the request and dismissed at the start of both handlers, so it closes
		// whatever the outcome.
		final LoadDialog loadDialog = new LoadDialog(context);
		loadDialog.show();
		if (textView.isChecked()) {
			url = Constants.url_activity_del_praise + "&activityid=" + aid;
		} else {
			url = Constants.url_activity_add_praise + "&activityid=" + aid;
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				loadDialog.dismiss();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result.toString());
					if (ResponseCodeUtil.dealWithCode(context, jsonObject.getInt("code"))) {
						// The state is read again when the reply arrives, and the view is flipped
						// from that state.
						if (textView.isChecked()) {
							textView.setChecked(false);
							if (StringTools.isNumeric(textView.getText().toString())) {
								// The count in the text follows the toggle; for example, a checked
								// view showing "10" becomes unchecked and shows "9".
								textView.setText(String.valueOf(Integer.valueOf(textView.getText().toString()) - 1));
							}
						} else {
							textView.setChecked(true);
							if (StringTools.isNumeric(textView.getText().toString())) {
								textView.setText(String.valueOf(Integer.valueOf(textView.getText().toString()) + 1));
							}
						}
						if (callBack != null) {
							callBack.onSuccess(responseInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadDialog.dismiss();
				if (callBack != null) {
					callBack.onFailure(e, s);
				}
			}
		});
	}

	/**
	 * Same contract as isPraise, except that code 10006 is the one that yields true.
	 */
	public static void isFollow(final String id, final BooleanCallBack callBack) {
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.url_follow_verify + "&id=" + id, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				if (callBack != null) {
					try {
						if (new JSONObject(responseInfo.result.toString()).getInt("code") == 10006) {
							callBack.onResult(true);
						} else {
							callBack.onResult(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callBack.onResult(false);
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (callBack != null) {
					callBack.onResult(false);
				}
			}
		});
	}

	/**
	 * Same flow as praiseOperate for a follow toggle on an image view; there is no count to
	 * adjust, only the checked state.
	 */
	public static void followOperate(final Context context, String id, final CheckableImageView imageView, final OperateCallBack callBack) {
		if (DialogUtil.showNeedLoginDialog(context)) {
			return;
		} else if (imageView == null) {
			return;
		}
		String url;
		final LoadDialog loadDialog = new LoadDialog(context);
		loadDialog.show();
		if (imageView.isChecked()) {
			url = Constants.url_follow_del + "&id=" + id;
		} else {
			url = Constants.url_follow_add + "&id=" + id;
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				loadDialog.dismiss();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result.toString());
					if (ResponseCodeUtil.dealWithCode(context, jsonObject.getInt("code"))) {
						if (imageView.isChecked()) {
							imageView.setChecked(false);
						} else {
							imageView.setChecked(true);
						}
						if (callBack != null) {
							callBack.onSuccess(responseInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadDialog.dismiss();
				if (callBack != null) {
					callBack.onFailure(e, s);
				}
			}
		});
	}

	/**
	 * Takes no view and does no login check; the caller supplies the current state in isFollowed
	 * and must update its own UI from the callback.
	 */
	public static void followOperate(final Context context, String id, boolean isFollowed, final OperateCallBack callBack) {
		String url = isFollowed ? Constants.url_follow_del + "&id=" + id : Constants.url_follow_add + "&id=" + id;
		final LoadDialog loadDialog = new LoadDialog(context);
		loadDialog.show();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				loadDialog.dismiss();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result.toString());
					if (ResponseCodeUtil.dealWithCode(context, jsonObject.getInt("code"))) {
						if (callBack != null) {
							callBack.onSuccess(responseInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadDialog.dismiss();
				if (callBack != null) {
					callBack.onFailure(e, s);
				}
			}
		});
	}
	/**
	 * The name is URI-encoded before it is placed in the query; the logo is appended as it is.
	 * Success is forwarded only when the reply's code is accepted.
	 */
	public static void updateUserInfo(final Context context, ResponseUserInfo.UserInfo userInfo, final OperateCallBack callBack) {
		String url = Constants.url_update_userinfo + "&name=" + Uri.encode(userInfo.getName()) + "&logo=" + userInfo.getLogo();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result.toString());
					if (ResponseCodeUtil.dealWithCode(context, jsonObject.getInt("code"))) {
						if (callBack != null) {
							callBack.onSuccess(responseInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				// The network-error toast appears before the failure is passed on, so callers need
				// not show their own.
				ToastTool.showToast(context, R.string.error_network);
				if (callBack != null) {
					callBack.onFailure(e, s);
				}
			}
		});
	}
	/**
	 * Receives the data part of a store or mall reply from getStoreInfo.
	 */
	public interface GetStoreInfoCallBack {
		public void onGet(ResponseStoreInfo.StoreInfo storeInfo);
	}
}
