/*
 * Full-screen image viewer. A ViewPager pages through the URIs in the "uri" string-array extra and
 * starts at the "position" extra. Each page is an ImageView filled by the shared ImageLoader. A
 * page-change listener keeps the "n/total" counter in step, and a tap on any image closes the
 * screen.
 */
package com.telsano.naerguang.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.naerguang.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片浏览：左右滑动查看 "uri" 中的图片，从 "position" 开始，点击关闭
 */
public class DisplayActivity extends BaseActivity {
    /**
     * Set once in onCreate; the adapter count and the counter text both read its length.
     */
    private String[] uris;
    private TextView tv_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        uris = getIntent().getStringArrayExtra("uri");
        tv_index = (TextView) findViewById(R.id.tv_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Pages are built on demand, and the pager destroys those it no longer keeps.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return uris.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh ImageView for each instantiation; destroyed pages are not reused.
                ImageView img = new ImageView(DisplayActivity.this);
                ImageLoader.getInstance().displayImage(uris[position], img);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the first image shows as "1/N".
                tv_index.setText((position + 1) + "/" + uris.length);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
        // Set directly because selecting the starting page, e.g. page 0 on a new pager, need not
        // fire onPageSelected.
        tv_index.setText((position + 1) + "/" + uris.length);
    }
}
