package com.tencent.authsdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.authsdk.config.AuthConfig;

public class DialogFactory {

    public static Dialog createConfirmDialog(Activity activity, final AuthConfig.ActionConfig config) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(config.label);
        builder.setMessage(config.hint);
        builder.setCancelable(false);
        // 退出按钮
        builder.setNegativeButton(config.title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                config.onReset();
                config.onStart();
            }
        });
        // 重试按钮
        builder.setPositiveButton(config.description, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                config.onReset();
                config.onStop();
            }
        });
        return builder.create();
    }
}
