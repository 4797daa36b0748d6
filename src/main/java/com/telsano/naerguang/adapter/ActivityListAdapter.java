/*
 * Feeds a ListView with activity entries, picking one of four row layouts from each entry's
 * numeric state and caching each row's views in a holder. getView inflates or reuses a row for
 * that type, setData then fills it with the same type, and every row opens a details screen when
 * tapped. Draft rows can be edited, submitted or deleted, and finished rows can be deleted. These
 * actions go through ActionUtil, and only when ResponseCodeUtil accepts the reply code is the
 * entry removed from the caller's list and the view refreshed. Underway rows also fetch their
 * praise state asynchronously through setPraise.
 */
package com.telsano.naerguang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.naerguang.Constants;
import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.R;
import com.telsano.naerguang.activity.AtyDetailsActivity;
import com.telsano.naerguang.activity.EditAtyActivity;
import com.telsano.naerguang.tools.ActionUtil;
import com.telsano.naerguang.tools.CountTimeTool;
import com.telsano.naerguang.tools.ResponseCodeUtil;
import com.telsano.naerguang.tools.StringTools;
import com.telsano.naerguang.tools.ToastTool;
import com.telsano.naerguang.tools.TypefaceTool;
import com.telsano.naerguang.view.CheckableTextView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds an Activity rather than a plain Context because rows use its layout inflater and start
 * screens for a result.
 */
public class ActivityListAdapter extends BaseAdapter {

    /**
     * Row type codes must stay in 0..3, the range getViewTypeCount declares, because ListView
     * keeps a separate recycle pool per code.
     */
    private final int ITEM_TYPE_C = 0;//民间征求
    private final int ITEM_TYPE_DRAFT = 1;//草稿箱
    private final int ITEM_TYPE_STATE = 2;//审核状态，包含正在审核、已通过、未通过
    private final int ITEM_TYPE_DISPLAY = 3;//我的展示，包含已结束
    /**
     * Used for inflating rows, reading strings and colors, showing toasts and starting other
     * screens.
     */
    private Activity context;
    /**
     * The caller's own list, not a copy, so the removals made after a successful delete or submit
     * also change the caller's list.
     */
    private List<com.telsano.naerguang.entity.Activity> data;
    /**
     * Formats dates as year, month and day with Chinese unit characters; it is created once here
     * and reused for every row.
     */
    private SimpleDateFormat sdf;
    /**
     * Both typefaces are loaded once in the constructor, so binding a row does not look them up
     * again; the first styles underway titles, the second styles counts, dates and distance.
     */
    private Typeface tf_fzlthjw;
    private Typeface tf_fzltxihjw;

    public ActivityListAdapter(Activity context, List<com.telsano.naerguang.entity.Activity> data) {
        this.context = context;
        this.data = data;
        sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        tf_fzlthjw = TypefaceTool.getTypeface(context, TypefaceTool.TYPE_FZLTHJW);
        tf_fzltxihjw = TypefaceTool.getTypeface(context, TypefaceTool.TYPE_FZLTXIHJW);
    }

    @Override
    public int getViewTypeCount() {
        // Four, matching ITEM_TYPE_C, ITEM_TYPE_DRAFT, ITEM_TYPE_STATE and ITEM_TYPE_DISPLAY.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The three review states share one row type, and any state not listed falls back to the
        // draft row. The state string is parsed with Integer.valueOf, which throws
        // NumberFormatException if it is not numeric.
        int type;
        // 状态：1草稿，2审核中，3已通过，4未通过，5进行中，6已结束
        switch (Integer.valueOf(data.get(position).getState())) {
            case Constants.STATE_CHECK_PENDING:
                type = ITEM_TYPE_STATE;
                break;
            case Constants.STATE_PASSED:
                type = ITEM_TYPE_STATE;
                break;
            case Constants.STATE_FAILED:
                type = ITEM_TYPE_STATE;
                break;
            case Constants.STATE_DRAFT:
                type = ITEM_TYPE_DRAFT;
                break;
            case Constants.STATE_FINISHED:
                type = ITEM_TYPE_DISPLAY;
                break;
            case Constants.STATE_UNDERWAY:
                type = ITEM_TYPE_C;
                break;
            default:
                type = ITEM_TYPE_DRAFT;
                break;
        }
        return type;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts for later rows once an entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ListView only passes back a convertView from the same view type, which is why each
        // branch can cast the tag to its own holder class.
        int currentItemType = getItemViewType(position);
        switch (currentItemType) {
            case ITEM_TYPE_DISPLAY:
                ViewHolderOfDisplay holderOfDisplay;
                if (convertView == null) {
                    // Display rows inflate the same layout as review-state rows but keep their own
                    // type code, so a ViewHolderOfState tag is never cast to ViewHolderOfDisplay.
                    convertView = context.getLayoutInflater().inflate(R.layout.item_activity_state, parent, false);
                    holderOfDisplay = new ViewHolderOfDisplay();
                    holderOfDisplay.img = (ImageView) convertView.findViewById(R.id.img);
                    holderOfDisplay.img_head = (ImageView) convertView.findViewById(R.id.img_head);
                    holderOfDisplay.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holderOfDisplay.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holderOfDisplay.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holderOfDisplay.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    holderOfDisplay.tv_click = (TextView) convertView.findViewById(R.id.tv_click);
                    holderOfDisplay.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
                    holderOfDisplay.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
                    // Storing the holder on the tag lets a reused row skip the findViewById
                    // lookups.
                    convertView.setTag(holderOfDisplay);
                } else
                    holderOfDisplay = (ViewHolderOfDisplay) convertView.getTag();
                setData(position, holderOfDisplay);
                break;
            case ITEM_TYPE_STATE:
                ViewHolderOfState holderOfState;
                if (convertView == null) {
                    convertView = context.getLayoutInflater().inflate(R.layout.item_activity_state, parent, false);
                    holderOfState = new ViewHolderOfState();
                    holderOfState.img = (ImageView) convertView.findViewById(R.id.img);
                    holderOfState.img_head = (ImageView) convertView.findViewById(R.id.img_head);
                    holderOfState.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holderOfState.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holderOfState.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holderOfState.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    holderOfState.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                    holderOfState.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                    convertView.setTag(holderOfState);
                } else
                    holderOfState = (ViewHolderOfState) convertView.getTag();
                setData(position, holderOfState);
                break;
            case ITEM_TYPE_DRAFT:
                ViewHolderOfDraft holderOfDraft;
                if (convertView == null) {
                    convertView = context.getLayoutInflater().inflate(R.layout.item_activity_draft, parent, false);
                    holderOfDraft = new ViewHolderOfDraft();
                    holderOfDraft.img = (ImageView) convertView.findViewById(R.id.img);
                    holderOfDraft.img_head = (ImageView) convertView.findViewById(R.id.img_head);
                    holderOfDraft.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holderOfDraft.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holderOfDraft.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holderOfDraft.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    holderOfDraft.tv_commit = (TextView) convertView.findViewById(R.id.tv_commit);
                    holderOfDraft.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
                    holderOfDraft.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
                    convertView.setTag(holderOfDraft);
                } else
                    holderOfDraft = (ViewHolderOfDraft) convertView.getTag();
                setData(position, holderOfDraft);
                break;
            case ITEM_TYPE_C:
                ViewHolderOfC holderOfC;
                if (convertView == null) {
                    convertView = context.getLayoutInflater().inflate(R.layout.item_activity_c, parent, false);
                    holderOfC = new ViewHolderOfC();
                    holderOfC.img = (ImageView) convertView.findViewById(R.id.img);
                    holderOfC.img_head = (ImageView) convertView.findViewById(R.id.img_head);
                    holderOfC.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holderOfC.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holderOfC.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holderOfC.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    holderOfC.tv_click = (TextView) convertView.findViewById(R.id.tv_click);
                    holderOfC.tv_praise = (CheckableTextView) convertView.findViewById(R.id.tv_praise);
                    holderOfC.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                    convertView.setTag(holderOfC);
                } else
                    holderOfC = (ViewHolderOfC) convertView.getTag();
                setData(position, holderOfC);
        }

        // The listener is set again on every bind so that the captured position matches the row's
        // current item. The details screen gets the entry as JSON and its position, and request
        // code 0 lets the host read the result in onActivityResult.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivityForResult(new Intent(context, AtyDetailsActivity.class).
                        putExtra("activity", new Gson().toJson(data.get(position))).
                        putExtra("pos", position), 0);
            }
        });

        return convertView;
    }

    /**
     * Recomputes the row type from the position and depends on it matching the type getView used,
     * since the holder is downcast without a check.
     */
    private void setData(final int position, final ViewHolder viewHolder) {
        final com.telsano.naerguang.entity.Activity activity = data.get(position);
        final int currentItemType = getItemViewType(position);
        switch (currentItemType) {
            case ITEM_TYPE_C:
                ViewHolderOfC holderOfC = (ViewHolderOfC) viewHolder;
                holderOfC.tv_click.setTypeface(tf_fzltxihjw);
                holderOfC.tv_praise.setTypeface(tf_fzltxihjw);
                // Praise starts out disabled and is switched on later from the server reply, while
                // the counts below are filled in at once.
                setPraise(activity.getId(), holderOfC.tv_praise);
                holderOfC.tv_click.setText(activity.getPv_count());
                holderOfC.tv_praise.setText(activity.getPraise_count());
                ImageViewAware imageViewAware = new ImageViewAware(holderOfC.img, false);
                // The query suffix asks the image host for an auto-oriented, interlaced thumbnail
                // 800 pixels wide rather than the full photo.
                ImageLoader.getInstance().displayImage(
                        activity.getMain_photo() + "?imageMogr2/auto-orient/thumbnail/800x/interlace/1",
                        imageViewAware,
                        new DisplayImageOptions.Builder().displayer(new SimpleBitmapDisplayer()).build());
                // The logo is requested as a center-cropped 70x70 square and drawn with the
                // application's stroked head options.
                ImageLoader.getInstance().displayImage(
                        activity.getInfo().getLogo() + "?imageMogr2/auto-orient/thumbnail/!70x70r/gravity/Center/crop/70x70",
                        holderOfC.img_head,
                        MyApplication.getHeadOptionsWithStroke());
                holderOfC.tv_name.setText(activity.getInfo().getTitle());
                // State update, start and end times come as seconds in strings and are multiplied
                // by 1000 to get milliseconds. The relative time is followed by a status suffix.
                String text = CountTimeTool.getTimeFromNowWithChineseUnit(
                        Long.valueOf(activity.getState_update_time()) * 1000) + context.getString(R.string.activity_state_underway);
                holderOfC.tv_time.setText(text);
                holderOfC.tv_title.setTypeface(tf_fzlthjw);
                holderOfC.tv_title.setText(activity.getTitle());
                holderOfC.tv_date.setTypeface(tf_fzltxihjw);
                // Date range shown as start, separator string, end.
                text = sdf.format(Long.valueOf(activity.getStart_time()) * 1000) + context.getString(R.string.time_space)
                        + sdf.format(Long.valueOf(activity.getEnd_time()) * 1000);
                holderOfC.tv_date.setText(text);
                int dst;
                // A missing or non-numeric distance is shown as 0 metres.
                if (StringTools.isNumeric(activity.getDst()))
                    dst = Integer.valueOf(activity.getDst());
                else
                    dst = 0;
                // 超过1000米按公里显示，保留一位小数
                if (dst > 1000) {
                    // Integer division truncates before the decimal is added. For example, 1234
                    // becomes 1234/100 = 12, then 1.2 km, and 1299 also gives 1.2. A distance of
                    // exactly 1000 fails the > test and stays in metres.
                    double dstD = dst / 100 / 10.0;
                    text = dstD + context.getString(R.string.kilometre);
                } else
                    text = dst + context.getString(R.string.metre);
                holderOfC.tv_distance.setTypeface(tf_fzltxihjw);
                holderOfC.tv_distance.setText(text);
                break;
            case ITEM_TYPE_DRAFT:
                final ViewHolderOfDraft holderOfDraft = (ViewHolderOfDraft) viewHolder;
                // Draft, state and display rows load the thumbnail with the loader's default
                // options and no custom displayer.
                ImageLoader.getInstance().displayImage(
                        activity.getMain_photo() + "?imageMogr2/auto-orient/thumbnail/800x/interlace/1",
                        holderOfDraft.img);
                text = CountTimeTool.getTimeFromNowWithChineseUnit(
                        Long.valueOf(activity.getState_update_time()) * 1000) + context.getString(R.string.activity_state_create);
                holderOfDraft.tv_time.setText(text);
                holderOfDraft.tv_title.setText(activity.getTitle());
                text = sdf.format(Long.valueOf(activity.getStart_time()) * 1000) + context.getString(R.string.time_space)
                        + sdf.format(Long.valueOf(activity.getEnd_time()) * 1000);
                holderOfDraft.tv_date.setText(text);
                // Edit hands the whole entry as JSON to EditAtyActivity through plain
                // startActivity, so no result comes back to this list.
                holderOfDraft.tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, EditAtyActivity.class).
                                putExtra("activity", new Gson().toJson(activity)));
                    }
                });
                holderOfDraft.tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete reply is JSON with an integer "code". The row goes away only
                        // when dealWithCode returns true, and a malformed reply is just printed
                        // with no toast.
                        ActionUtil.deleteActivity(activity.getId(), new ActionUtil.OperateCallBack() {
                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                try {
                                    if (ResponseCodeUtil.dealWithCode(context,
                                            new JSONObject(responseInfo.result.toString()).getInt("code"))) {
                                        ToastTool.showToast(context, "删除成功");
                                        // List.remove(Object) drops the first element equal to
                                        // this entry, and notifyDataSetChanged then rebuilds the
                                        // rows so positions shift up.
                                        data.remove(activity);
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Network failures only show a toast, and the list is left
                                // unchanged.
                                ToastTool.showToast(context, R.string.error_network);
                            }
                        });
                    }
                });
                holderOfDraft.tv_commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submitting moves the draft to state "2". On success it is removed here,
                        // because this list shows it as a draft.
                        ActionUtil.updateActivityState(activity.getId(), "2",
                                new ActionUtil.OperateCallBack() {
                                    @Override
                                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                                        try {
                                            if (ResponseCodeUtil.dealWithCode(context,
                                                    new JSONObject(responseInfo.result.toString()).getInt("code"))) {
                                                ToastTool.showToast(context, "提交成功");
                                                data.remove(activity);
                                                notifyDataSetChanged();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        ToastTool.showToast(context, R.string.error_network);
                                    }
                                });
                    }
                });
                break;
            case ITEM_TYPE_STATE:
                ViewHolderOfState holderOfState = (ViewHolderOfState) viewHolder;
                ImageLoader.getInstance().displayImage(
                        activity.getMain_photo() + "?imageMogr2/auto-orient/thumbnail/800x/interlace/1",
                        holderOfState.img);
                text = CountTimeTool.getTimeFromNowWithChineseUnit(
                        Long.valueOf(activity.getState_update_time()) * 1000) + context.getString(R.string.activity_state_check);
                holderOfState.tv_time.setText(text);
                holderOfState.tv_title.setText(activity.getTitle());
                text = sdf.format(Long.valueOf(activity.getStart_time()) * 1000) + context.getString(R.string.time_space)
                        + sdf.format(Long.valueOf(activity.getEnd_time()) * 1000);
                holderOfState.tv_date.setText(text);
                // Each branch sets all three of state text, color and content. The pending branch
                // clears the content so a reused row does not keep text from a passed or failed
                // item.
                if (Integer.valueOf(activity.getState()) == Constants.STATE_CHECK_PENDING) {
                    holderOfState.tv_state.setText(context.getString(R.string.activity_state_check_pending));
                    holderOfState.tv_state.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    holderOfState.tv_content.setText("");
                } else if (Integer.valueOf(activity.getState()) == Constants.STATE_PASSED) {
                    holderOfState.tv_state.setText(context.getString(R.string.activity_state_passed));
                    holderOfState.tv_state.setTextColor(ContextCompat.getColor(context, R.color.green));
                    holderOfState.tv_content.setText(context.getString(R.string.activity_state_passed_text));
                } else if (Integer.valueOf(activity.getState()) == Constants.STATE_FAILED) {
                    holderOfState.tv_state.setText(context.getString(R.string.activity_state_failed));
                    holderOfState.tv_state.setTextColor(ContextCompat.getColor(context, R.color.red));
                    holderOfState.tv_content.setText(context.getString(R.string.activity_state_failed_text));
                }
                break;
            case ITEM_TYPE_DISPLAY:
                ViewHolderOfDisplay holderOfDisplay = (ViewHolderOfDisplay) viewHolder;
                ImageLoader.getInstance().displayImage(
                        activity.getMain_photo() + "?imageMogr2/auto-orient/thumbnail/800x/interlace/1",
                        holderOfDisplay.img);
                // The relative time gets a suffix only for the underway and finished branches.
                text = CountTimeTool.getTimeFromNowWithChineseUnit(
                        Long.valueOf(activity.getState_update_time()) * 1000);
                if (Integer.valueOf(activity.getState()) == Constants.STATE_UNDERWAY) {
                    text += context.getString(R.string.activity_state_underway);
                    holderOfDisplay.tv_time.setText(text);
                } else if (Integer.valueOf(activity.getState()) == Constants.STATE_FINISHED) {
                    text += context.getString(R.string.activity_state_finished);
                    holderOfDisplay.tv_time.setText(text);
                    // Only finished entries make the delete button visible and give it a handler,
                    // using the same reply handling as draft delete.
                    holderOfDisplay.tv_delete.setVisibility(View.VISIBLE);
                    holderOfDisplay.tv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionUtil.deleteActivity(activity.getId(), new ActionUtil.OperateCallBack() {
                                @Override
                                public void onSuccess(ResponseInfo<Object> responseInfo) {
                                    try {
                                        if (ResponseCodeUtil.dealWithCode(context,
                                                new JSONObject(responseInfo.result.toString()).getInt("code"))) {
                                            ToastTool.showToast(context, "删除成功");
                                            data.remove(activity);
                                            notifyDataSetChanged();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    ToastTool.showToast(context, R.string.error_network);
                                }
                            });
                        }
                    });
                }
                // Title and date range are filled for every display row, whichever state branch
                // ran above.
                holderOfDisplay.tv_title.setText(activity.getTitle());
                text = sdf.format(Long.valueOf(activity.getStart_time()) * 1000) + context.getString(R.string.time_space)
                        + sdf.format(Long.valueOf(activity.getEnd_time()) * 1000);
                holderOfDisplay.tv_date.setText(text);
        }
    }

    /**
     * Binds the praise toggle for one item. The toggle stays disabled until the server says
     * whether the item is already praised. Only then is it checked to match and given a click
     * listener, so the first tap acts on a known state. A reply for an item the recycled view no
     * longer shows is dropped.
     */
    private void setPraise(final String id, final CheckableTextView textView) {
        textView.setEnabled(false);
        // The id is stored on the praise view itself, separate from the holder stored on the row
        // view, so the two tags do not overwrite each other.
        textView.setTag(id);
        ActionUtil.isPraise(id, new ActionUtil.BooleanCallBack() {
            @Override
            public void onResult(boolean praise) {
                // Compared by equals against the tag. If the reused view was rebound to another id
                // before the reply came, the view stays disabled and waits for its own reply.
                if (!id.equals(textView.getTag())) {
                    return;
                }
                textView.setChecked(praise);
                textView.setEnabled(true);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionUtil.praiseOperate(context, id, textView, null);
                    }
                });
            }
        });
    }

    /**
     * Views found in all three layouts. Each subclass adds the controls of one row type, and
     * setData casts to the subclass that matches the row type.
     */
    class ViewHolder {
        ImageView img, img_head;
        TextView tv_name, tv_time, tv_title, tv_date;
    }

    /**
     * Underway rows. The praise view is checkable so it can show whether the item is already
     * praised.
     */
    class ViewHolderOfC extends ViewHolder {
        TextView tv_click, tv_distance;
        CheckableTextView tv_praise;
    }

    /**
     * Draft rows carry submit, edit and delete controls.
     */
    class ViewHolderOfDraft extends ViewHolder {
        TextView tv_commit, tv_edit, tv_delete;
    }

    /**
     * Review rows show a colored status label and an explanatory line.
     */
    class ViewHolderOfState extends ViewHolder {
        TextView tv_state, tv_content;
    }

    /**
     * Display rows. Only tv_delete is used by setData, and it is shown for finished entries.
     */
    class ViewHolderOfDisplay extends ViewHolder {
        TextView tv_click, tv_praise, tv_delete;
    }

}
