package com.tencent.authsdk;

import android.app.Activity;
import android.content.Intent;

import com.tencent.authsdk.activity.CameraActivity;
import com.tencent.authsdk.callback.AuthCallback;
import com.tencent.authsdk.callback.IdentityCallback;
import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.request.AuthRequestTask;

import org.json.JSONObject;

public class AuthSDKApi {

    /**
     * 按token加载配置后打开身份证拍摄页面，结果通过callback返回
     */
    public static void startMainPage(final Activity activity, final AuthConfig config, final IdentityCallback callback) {
        SdkConfig.getInstance().init(activity.getApplicationContext(), config, callback);
        new AuthRequestTask(config.getPackageName(), "GetConfig", config.getToken(), new AuthCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                config.getConfig().load(response.optJSONObject("Config"));
                activity.startActivity(new Intent(activity, CameraActivity.class));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JSONObject response) {
                Intent intent = new Intent();
                intent.putExtra("extra_identity_status", errorCode);
                callback.onIdentityResult(intent);
            }
        }).execute();
    }
}
