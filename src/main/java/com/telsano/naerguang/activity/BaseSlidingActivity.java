package com.telsano.naerguang.activity;

/**
 * 详情类界面的基类
 */
public class BaseSlidingActivity extends BaseActivity {
}
