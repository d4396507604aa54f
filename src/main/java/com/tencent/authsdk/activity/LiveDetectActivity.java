package com.tencent.authsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.core.network.ActionConfigLoader;
import com.tencent.authsdk.request.RequestManager;
import com.tencent.authsdk.util.ResUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 上传活体视频与身份信息，返回认证结果
 */
public class LiveDetectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId(this, "layout", "sdk_view_loading_dialog"));
        final String videoPath = getIntent().getStringExtra("video_path");
        new Thread() {
            @Override
            public void run() {
                JSONObject response = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("Token", SdkConfig.getAuthConfig().getToken());
                    body.put("Name", SdkConfig.get("name"));
                    body.put("IdCard", SdkConfig.get("idcard"));
                    int[] sequence = ActionConfigLoader.getInstance().getSequence();
                    JSONArray actions = new JSONArray();
                    for (int i = 0; sequence != null && i < sequence.length; i++) {
                        actions.put(sequence[i]);
                    }
                    body.put("Sequence", actions);
                    File file = new File(videoPath);
                    byte[] video = new byte[(int) file.length()];
                    try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                        in.readFully(video);
                    }
                    body.put("Video", Base64.encodeToString(video, Base64.NO_WRAP));
                    response = RequestManager.getInstance().post("LiveDetect", body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int code = response == null ? -840 : response.optInt("ErrorCode", -840);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("extra_identity_status", code);
                        SdkConfig.getInstance().getCallback().onIdentityResult(intent);
                        finish();
                    }
                });
            }
        }.start();
    }
}
