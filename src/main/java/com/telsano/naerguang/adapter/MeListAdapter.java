/*
 * Adapter over a fixed string array. Each row inflates item_me, uses its root as a TextView, and
 * is recycled through convertView.
 */
package com.telsano.naerguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsano.naerguang.R;

/**
 * 个人面板的列表，每项一行文字
 */
public class MeListAdapter extends BaseAdapter {
    private Context context;
    private String[] data;

    public MeListAdapter(Context context, String[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the parent for layout params but not attached; the list attaches the
            // row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_me, parent, false);
        }
        ((TextView) convertView).setText(data[position]);
        return convertView;
    }
}
