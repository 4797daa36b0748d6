/*
 * Attaches a freshly inflated empty-state view to a parent and registers it as a ListView's empty
 * view, optionally replacing its text. The state lives in static fields that each call overwrites.
 */
package com.telsano.naerguang.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.naerguang.R;

/**
 * 空数据习惯辅助类
 * 
 */

public class EmptyViewHelper {
	/**
	 * These fields keep the last list, parent and context referenced until the next call replaces
	 * them.
	 */
	private static ListView mListView;
	private static ViewGroup mParent;
	private static String mEmptyText;
	private static Context mContext;

	public static void setEmptyView(ListView listView, String emptyText, ViewGroup parent) {
		mListView = listView;
		mContext = listView.getContext();
		mEmptyText = emptyText;
		mParent = parent;
		initEmptyView();
	}

	private static void initEmptyView() {
		// Each call inflates and adds a new view, so calling twice for the same list leaves two
		// empty views in the parent.
		View emptyView = View.inflate(mContext, R.layout.view_empty, null);
		mParent.addView(emptyView);
		mListView.setEmptyView(emptyView);
		// The cast requires the layout's root to be a TextView; null or empty text keeps the
		// layout's own text.
		if (!TextUtils.isEmpty(mEmptyText)) {
			((TextView) emptyView).setText(mEmptyText);
		}
	}
}
