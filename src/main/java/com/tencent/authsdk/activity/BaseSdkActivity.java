package com.tencent.authsdk.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * SDK页面基类
 */
public class BaseSdkActivity extends Activity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
    }

    protected void setTitleText(String title) {
        setTitle(title);
    }

    protected void setTitleBarEnabled(boolean enabled) {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        if (enabled) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }
}
