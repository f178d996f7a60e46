package com.mitarel.android.activity;

import android.app.Activity;

/**
 * 各页面的基类
 */
public class SuperActivity extends Activity {
}
