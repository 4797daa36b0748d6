/*
 * Popup list of strings. The constructor builds a divider-less ListView, fills it through an
 * ArrayAdapter using the item_popup_follow layout, and makes the popup focusable and dismissible
 * by outside touches. Tapping an item dismisses the popup first, then reports the tapped index to
 * the registered listener, if one is set.
 */
package com.telsano.naerguang.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telsano.naerguang.R;

public class MyPopupWindow extends PopupWindow {

	private Context mContext;
	private String[] mData;
	private OnPopupItemClickListener onPopupItemClickListener;

	public MyPopupWindow(Context c, String[] data) {
		super(c);
		this.mContext = c;
		this.mData = data;
		init();

	}

	private void init() {
		// 初始化布局并设置Popwindow
		ListView popupLv = new ListView(mContext);
		popupLv.setDividerHeight(0);
		popupLv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popupLv.setVerticalScrollBarEnabled(false);
		setContentView(popupLv);

		// 设置Popwindow的背景
		setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_bg_stroke));
		// 点击其他地方消失
		setOutsideTouchable(true);
		setFocusable(true);

		// 点击popwindow后隐藏，然后这个类通过接口传出点击的位置
		ArrayAdapter<String> mArrAdapter = new ArrayAdapter<String>(mContext,R.layout.item_popup_follow, mData);
		popupLv.setAdapter(mArrAdapter);
		popupLv.setOnItemClickListener(onItemClickListener);
		
	}

	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * init attaches it.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
			dismiss();
			if (onPopupItemClickListener != null) {
				onPopupItemClickListener.onClick(position);
			}
		}
	};
	
	/**
	 * 设置Popwindow里面 元素的点击监听事件
	 * */
	public void setOnPopupItemClickListener(OnPopupItemClickListener onPopupItemClickListener) {
		// May be set after construction; the click handler reads it at tap time.
		this.onPopupItemClickListener = onPopupItemClickListener;
	}
	
	/**
	 * popwindow的监听接口，参数为被点击的位置
	 */
	public interface  OnPopupItemClickListener {
		void onClick(int position);
	}
	
	
}
