/*
 * Supplies square thumbnail cells for a grid of image URIs, with a trailing add cell when an add
 * listener is given. The constructor and setData keep size equal to the URI count, plus one in
 * that case. init reads the screen metrics once, and getView derives each cell's side from the
 * screen width, margins and the grid's column count. Tapping an image opens DisplayActivity with
 * all URIs and the tapped index, and tapping the add cell calls the listener.
 */
package com.telsano.naerguang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsano.naerguang.MyApplication;
import com.telsano.naerguang.R;
import com.telsano.naerguang.activity.DisplayActivity;
import com.telsano.naerguang.activity.EditAtyActivity;
import com.telsano.naerguang.tools.DensityUtil;
import com.telsano.naerguang.view.LoadingCircleView;
import com.telsano.naerguang.view.MeasuredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

/**
 * 编辑界面的图片gridview的adapter
 */
@SuppressWarnings("deprecation")
public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private MeasuredGridView gv;
    private List<String> uriList;
    /**
     * When this is null there is no add cell, and getView subtracts a further 64dp of width when
     * sizing cells.
     */
    private EditAtyActivity.OnAddClickListener onAddClickListener;

    /**
     * Item count, kept in step with uriList by the constructor and setData; it is one more than
     * the URI count when the add cell is shown.
     */
    private int size;

    private WindowManager manager;
    private DisplayMetrics dm;

    public ImageGridAdapter(Context context, MeasuredGridView gv, List<String> uris, EditAtyActivity.OnAddClickListener onAddClickListener) {
        this.context = context;
        this.gv = gv;
        this.uriList = uris;
        this.onAddClickListener = onAddClickListener;
        if (onAddClickListener != null) {
            size = uriList.size() + 1;
        } else {
            size = uriList.size();
        }
        init();
    }

    private void init() {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity aty = (Activity) context;
        manager = aty.getWindowManager();
        dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is not used.
        View view = LayoutInflater.from(context).inflate(R.layout.item_imagegridview, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        LoadingCircleView circleView = (LoadingCircleView) view.findViewById(R.id.progress);

        int length;
        if (onAddClickListener != null) {
            // Screen width minus both side margins and the gaps between columns, split evenly:
            // with width 1080, side margin 30, gap 10 and 4 columns, (1080 - 60 - 30) / 4 = 247
            // after integer division.
            length = (dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.view_margin_middle) * 2 -
                    (context.getResources().getDimensionPixelSize(R.dimen.view_margin_smallest)) * (gv.getNumColumns() - 1)) / gv.getNumColumns();
        } else {
            // Same formula with a further 64dp, converted to pixels, removed from the available
            // width.
            length = (dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.view_margin_middle) * 2 -
                    DensityUtil.dip2px(context, 64) - (context.getResources()
                    .getDimensionPixelSize(R.dimen.view_margin_smallest)) * (gv.getNumColumns() - 1)) / gv.getNumColumns();
        }

        imageView.setLayoutParams(new RelativeLayout.LayoutParams(length, length));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The add cell is always at the last position, so every earlier position indexes uriList
        // directly.
        if (onAddClickListener != null && position == size - 1) {
            imageView.setBackgroundResource(R.drawable.att_add);
        } else {
            imageView.setBackgroundResource(R.drawable.bg_square);
            ImageViewAware viewAware = new ImageViewAware(imageView, false);
            ImageLoader.getInstance().displayImage(uriList.get(position), viewAware, MyApplication.getOptionsRound());
        }

        // The progress circle is hidden in every cell.
        circleView.setVisibility(View.GONE);

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });

        imageView.setOnClickListener(onGridItemClickListener);
        // The position is stored as the tag and read back by onGridItemClickListener.
        imageView.setTag(position);
        return view;
    }

    View.OnClickListener onGridItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int pos = Integer.parseInt(view.getTag().toString());
            // The same last-position test as in getView decides between the add callback and the
            // image viewer.
            if (onAddClickListener != null && pos == size - 1) {
                onAddClickListener.onAddClick();
            } else {
                // The viewer receives every URI as an array plus the tapped index. The index lines
                // up with the array because the add cell, when present, comes after all images.
                context.startActivity(new Intent(context, DisplayActivity.class)
                        .putExtra("uri", uriList.toArray(new String[uriList.size()]))
                        .putExtra("position", pos));
            }
        }
    };

    /**
     * Replaces the list reference, recomputes size by the constructor's rule, then asks the grid
     * to redraw.
     */
    public void setData(List<String> uris) {
        uriList = uris;
        if (onAddClickListener != null) {
            size = uris.size() + 1;
        } else {
            size = uris.size();
        }
        notifyDataSetChanged();
    }
}
