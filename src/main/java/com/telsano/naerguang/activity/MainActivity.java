/*
 * Main screen with two tabs and a personal panel. Both tabs are MainHomePageFragment instances,
 * each given its index under FRAGMENT_TAG. showPage adds a tab fragment on first use and
 * afterwards only shows or hides it, so each tab keeps its state. clickMenu toggles MainMeFragment
 * after a login check. Results for request code 0 go to the visible tab. onCreate opens tab 0 and
 * starts a version check.
 */
package com.telsano.naerguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.telsano.naerguang.R;
import com.telsano.naerguang.fragment.MainHomePageFragment;
import com.telsano.naerguang.fragment.MainMeFragment;
import com.telsano.naerguang.tools.DialogUtil;
import com.telsano.naerguang.tools.UpdateUtils;

/**
 * 主界面：商圈、活动两个标签页，以及从顶部滑出的个人面板
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_tab_circle, tv_tab_activity;
    /**
     * One slot per tab, filled lazily; a slot stays null until its tab is first opened.
     */
    private MainHomePageFragment[] fragments = new MainHomePageFragment[2];
    /**
     * Index of the tab now shown, or -1 before the first showPage.
     */
    private int current = -1;
    /**
     * Created on the first clickMenu that passes the login check, then reused.
     */
    private MainMeFragment meFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSystemBarColor(ContextCompat.getColor(this, R.color.red));
        tv_tab_circle = (TextView) findViewById(R.id.tv_tab_circle);
        tv_tab_activity = (TextView) findViewById(R.id.tv_tab_activity);
        tv_tab_circle.setOnClickListener(this);
        tv_tab_activity.setOnClickListener(this);
        findViewById(R.id.img_me).setOnClickListener(this);
        showPage(0);
        UpdateUtils.checkAppVersion(this);
    }

    private void showPage(int pos) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first visit adds the fragment to the container; later visits only show it, so its
        // view and data survive tab switches.
        if (fragments[pos] == null) {
            Bundle args = new Bundle();
            args.putInt(MainHomePageFragment.FRAGMENT_TAG, pos);
            fragments[pos] = MainHomePageFragment.newInstance(args);
            transaction.add(R.id.content, fragments[pos]);
        } else {
            transaction.show(fragments[pos]);
        }
        // The previous tab is hidden, not removed. This is skipped on the first call and when the
        // same tab is chosen again.
        if (current != -1 && current != pos) {
            transaction.hide(fragments[current]);
        }
        transaction.commit();
        current = pos;
        // Exactly one of the two tab labels ends up selected.
        tv_tab_circle.setSelected(pos == 0);
        tv_tab_activity.setSelected(pos == 1);
    }

    /**
     * 显示或收起个人面板，未登录时提示登录
     */
    public void clickMenu() {
        // A true return means the login prompt was shown, so the panel is left unchanged.
        if (DialogUtil.showNeedLoginDialog(this)) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Three states: not yet created (add it, now visible), hidden (show it) and visible (hide
        // it). Taps after the first alternate between show and hide.
        if (meFragment == null) {
            meFragment = new MainMeFragment();
            transaction.add(R.id.layout_me, meFragment);
        } else if (meFragment.isHidden()) {
            transaction.show(meFragment);
        } else {
            transaction.hide(meFragment);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v == tv_tab_circle) {
            showPage(0);
        } else if (v == tv_tab_activity) {
            showPage(1);
        } else {
            // Any view that is not a tab label is the img_me button.
            clickMenu();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 列表项以 requestCode 0 打开详情，结果交给当前显示的页面更新该行
        if (requestCode == 0 && current != -1) {
            // Only the visible tab gets the result. current is 0 or 1 after onCreate, because
            // onCreate calls showPage(0).
            fragments[current].onActivityResult(requestCode, resultCode, data);
        }
    }
}
