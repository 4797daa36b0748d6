/*
 * Each constructor posts slideRunnable on a main-thread Handler. Each run advances one page, wraps
 * after the last and posts itself again. stopAutoSliding sets stopped and removes the pending
 * post. AreaAdPagerAdapter pairs a prepared list of views with the AreaAd pictures at the same
 * indexes.
 */
package com.telsano.naerguang.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telsano.naerguang.entity.AreaAd;

import java.util.List;

/**
 * ViewPager that moves to the next page every 3 s, wrapping to the first, until stopAutoSliding.
 * Reports its scroll offset to an onScrollChangedListener.
 */
public class AutoSlidingViewPager extends ViewPager {
    /**
     * Milliseconds, as passed to postDelayed.
     */
    private static final long INTERVAL = 3000;//自动滑动间隔

    /**
     * The main looper means setCurrentItem runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private onScrollChangedListener onScrollChangedListener;
    /**
     * Checked at the start of each run, so a run already dequeued neither slides nor posts again
     * after stopAutoSliding.
     */
    private boolean stopped;

    private Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            // With zero or one page nothing moves, but the loop keeps posting, so it starts
            // advancing once a larger adapter is set.
            if (adapter != null && adapter.getCount() > 1) {
                // Worked: with 3 pages the sequence is 0, 1, 2, 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            // Posting again at the end of each run keeps one pending callback at a time.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoSlidingViewPager(Context context) {
        super(context);
        // Sliding is armed at construction, before any adapter is set; the first move comes after
        // INTERVAL.
        handler.postDelayed(slideRunnable, INTERVAL);
    }

    public AutoSlidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler.postDelayed(slideRunnable, INTERVAL);
    }

    public void stopAutoSliding() {
        stopped = true;
        // There is no restart method, so once stopped this instance no longer slides.
        handler.removeCallbacks(slideRunnable);
    }

    public void setOnScrollChangedListener(onScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            // Forwards the offsets after ViewPager has handled the scroll itself.
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface onScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * One page per view; each view is an ImageView that shows the picture of the ad at its index.
     */
    public class AreaAdPagerAdapter extends PagerAdapter {
        private List<View> views;
        private List<AreaAd> ads;

        /**
         * A non-static inner class, so it is created through a pager instance, as in pager.new
         * AreaAdPagerAdapter(views, ads). ads is read by the same index as views, so it needs at
         * least views.size() entries.
         */
        public AreaAdPagerAdapter(List<View> views, List<AreaAd> ads) {
            this.views = views;
            this.ads = ads;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is returned for its position each time, so destroyItem must
            // remove it before it can be added again.
            View view = views.get(position);
            container.addView(view);
            // Every view in the list must be an ImageView; its picture is requested again on each
            // instantiation.
            ImageLoader.getInstance().displayImage(ads.get(position).getPicture(), (ImageView) view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
