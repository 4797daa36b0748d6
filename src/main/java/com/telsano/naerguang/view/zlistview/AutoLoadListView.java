/*
 * Keeps its own scroll listener through super.setOnScrollListener and forwards each event to the
 * caller's listener before testing whether the end of the list is in view. Either test calls
 * loadNext, which switches the footer to Loading and asks for the next page. The footer state is
 * the only guard against repeated requests. After a page arrives, the caller must call setState
 * with Idle, or with TheEnd when nothing is left.
 */
package com.telsano.naerguang.view.zlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with a LoadingFooter that calls OnLoadNextListener when the list reaches its last item
 * while the footer is Idle. A scroll listener set by the caller still gets every scroll event.
 */
public class AutoLoadListView extends ListView {
    private LoadingFooter loadingFooter;
    private OnLoadNextListener onLoadNextListener;
    private OnScrollListener outerScrollListener;//调用者设置的滚动监听

    public AutoLoadListView(Context context) {
        super(context);
        init(context);
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        loadingFooter = new LoadingFooter(context);
        // The footer is added with no data and as unselectable, so taps on it do not act as item
        // clicks.
        addFooterView(loadingFooter.getView(), null, false);
        // The call goes through super because this class's own setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
                // When scrolling stops, this checks whether the last position, which is the
                // footer, is on screen. With 10 items and the footer, getCount is 11 and the test
                // passes once position 10 shows.
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
                    loadNext();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // This fires on every scroll event while the last item is visible; loadNext drops
                // repeated calls through its Idle check.
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNext();
                }
            }
        });
    }

    /**
     * Only while Idle, and only once the list holds items besides its headers and footer.
     */
    private void loadNext() {
        if (onLoadNextListener == null || loadingFooter.getState() != LoadingFooter.State.Idle) {
            return;
        }
        // getCount includes headers and footers. With no items and just the footer, 1 <= 0 + 1, so
        // an empty list never asks for a next page.
        if (getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
            return;
        }
        // The state changes before the listener is called, so a scroll event during onLoadNext is
        // already blocked.
        setState(LoadingFooter.State.Loading);
        onLoadNextListener.onLoadNext();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // 保留自己的到底检测，把滚动事件转给调用者
        outerScrollListener = l;
    }

    public void setOnLoadNextListener(OnLoadNextListener onLoadNextListener) {
        this.onLoadNextListener = onLoadNextListener;
    }

    /**
     * Callers use this to end a load; any state other than Idle blocks loadNext.
     */
    public void setState(LoadingFooter.State state) {
        loadingFooter.setState(state);
    }

    public interface OnLoadNextListener {
        void onLoadNext();
    }
}
