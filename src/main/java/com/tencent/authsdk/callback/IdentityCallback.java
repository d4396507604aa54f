package com.tencent.authsdk.callback;

import android.content.Intent;

/**
 * 实名认证结果回调，结果码为int extra "extra_identity_status"
 */
public interface IdentityCallback {
    void onIdentityResult(Intent intent);
}
