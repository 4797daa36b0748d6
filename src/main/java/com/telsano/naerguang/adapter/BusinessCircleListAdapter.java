/*
 * Binds each area record to a recycled row showing its logo, title, description, address and
 * distance, and opens BusinessCircleActivity with the tapped area as JSON. getView caches child
 * lookups in a ViewHolder stored as the row's tag and requests the read and praise counts for each
 * row it binds. It also stamps the row's id with its position, so one shared click listener can
 * find the matching list entry.
 */
package com.telsano.naerguang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.naerguang.R;
import com.telsano.naerguang.activity.BusinessCircleActivity;
import com.telsano.naerguang.entity.ResponseArea;
import com.telsano.naerguang.tools.ActionUtil;
import com.telsano.naerguang.tools.TypefaceTool;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商圈的列表的adapter
 */
public class BusinessCircleListAdapter extends BaseAdapter {
    private Context context;
    private List<ResponseArea.Area> data;

    /**
     * Both typefaces are loaded once in the constructor and reused for every row, so typeface
     * lookup does not repeat on each bind.
     */
    private Typeface tf_fzltxihjw;
    private Typeface tf_fzlthjw;

    public BusinessCircleListAdapter(Context context, List<ResponseArea.Area> data) {
        this.context = context;
        this.data = data;

        tf_fzltxihjw = TypefaceTool.getTypeface(context, TypefaceTool.TYPE_FZLTXIHJW);
        tf_fzlthjw = TypefaceTool.getTypeface(context, TypefaceTool.TYPE_FZLTHJW);
    }

    @Override
    public int getCount() {
        // The list is held by reference, so callers that change it must call notifyDataSetChanged
        // on this adapter; a null list throws here.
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
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its
        // children are cached in a ViewHolder tag; otherwise the cached holder is reused and
        // findViewById is skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_business_circle, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.tv_click = (TextView) convertView.findViewById(R.id.tv_click);
            holder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResponseArea.Area area = data.get(position);
        //设置阅读数和喜欢数
        String urlRead = "http://api.lightmap.example/v1/count/pvCountArea?dev=Android&areaid=" + area.getId();
        // Both counts are requested again every time a row is bound, including when a recycled row
        // scrolls back into view.
        ActionUtil.setNum(context, urlRead, holder.tv_click);
        String urlPraise = "http://api.lightmap.example/v1/count/praiseCountArea?dev=Android&areaid=" + area.getId();
        ActionUtil.setNum(context, urlPraise, holder.tv_praise);

        //图片
        ImageLoader.getInstance().displayImage(area.getLogo() + "?imageMogr2/auto-orient/thumbnail/800x/interlace/1", holder.img);
        holder.tv_title.setTypeface(tf_fzlthjw);
        holder.tv_title.setText(area.getTitle());
        holder.tv_content.setTypeface(tf_fzltxihjw);
        holder.tv_content.setText(area.getDescription());
        holder.tv_address.setTypeface(tf_fzlthjw);
        holder.tv_address.setText(area.getAddress_detail());

        //距离
        int dst = area.getDistance();
        String content;
        // Distances above 1000 are shown in kilometres with one decimal, truncated rather than
        // rounded: 1299 gives 1299 / 100 = 12 by integer division, then 12 / 10d = 1.2; exactly
        // 1000 stays in metres.
        if (dst > 1000) {
            double dstD = dst / 100 / 10d;
            content = dstD + context.getString(R.string.kilometre);
        } else {
            content = dst + context.getString(R.string.metre);
        }
        holder.tv_distance.setTypeface(tf_fzlthjw);
        holder.tv_distance.setText(content);

        // The row id carries the position for onClickListener and is reset on each bind, so a
        // recycled row points at its new entry.
        convertView.setId(position);
        convertView.setOnClickListener(onClickListener);
        return convertView;
    }

    /**
     * One listener serves every row: it reads the position back from the view id and serialises
     * that area with Gson into the "area" extra.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.startActivity(new Intent(context, BusinessCircleActivity.class)
                    .putExtra("area", new Gson().toJson(data.get(v.getId()))));
        }
    };

    /**
     * Holds a row's child views, so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        ImageView img;
        TextView tv_click, tv_praise, tv_title, tv_content, tv_address, tv_distance;
    }

}
