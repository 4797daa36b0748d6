/*
 * List adapter for attachment image URLs. Each row is a full-width ImageView whose height follows
 * the image, loaded by the shared ImageLoader from the URL with Constants.SERVER_IMAGE_SINGLE
 * appended. Rows are recycled through convertView.
 */
package com.telsano.naerguang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telsano.naerguang.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 活动详情中的附件图片，每张占满一行
 */
public class ImageListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; count and rows read it on each call.
     */
    private List<String> data;

    public ImageListAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are the ImageViews created below, so the cast holds for this adapter's
        // rows.
        ImageView img = (ImageView) convertView;
        if (img == null) {
            img = new ImageView(context);
            // AbsListView.LayoutParams suits a list parent. adjustViewBounds with WRAP_CONTENT
            // lets the row height follow the loaded image's aspect ratio.
            img.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            img.setAdjustViewBounds(true);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The suffix is added to every URL; a recycled view is reloaded with this row's image.
        ImageLoader.getInstance().displayImage(data.get(position) + Constants.SERVER_IMAGE_SINGLE, img);
        return img;
    }
}
