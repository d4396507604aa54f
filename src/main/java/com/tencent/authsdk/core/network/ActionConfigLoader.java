package com.tencent.authsdk.core.network;

import android.os.Handler;
import android.os.Looper;

import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.core.network.response.ActionResponse;
import com.tencent.authsdk.core.ocr.model.BaseResponse;
import com.tencent.authsdk.request.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从后台加载本次活体的动作序列
 */
public class ActionConfigLoader {
    private static ActionConfigLoader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int[] sequence;

    public interface ConfigLoadListener {
        void onConfigLoaded(boolean success, BaseResponse response);
    }

    private ActionConfigLoader() {
    }

    public static synchronized ActionConfigLoader getInstance() {
        if (instance == null) {
            instance = new ActionConfigLoader();
        }
        return instance;
    }

    /**
     * 最近一次加载成功的动作序列
     */
    public int[] getSequence() {
        return sequence;
    }

    public void load(final ConfigLoadListener listener) {
        new Thread() {
            @Override
            public void run() {
                ActionResponse result = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("Token", SdkConfig.getAuthConfig().getToken());
                    JSONObject response = RequestManager.getInstance().post("GetActionSequence", body);
                    if (response != null) {
                        result = new ActionResponse();
                        result.code = response.optInt("ErrorCode", -840);
                        result.message = response.optString("ErrorMsg");
                        JSONArray array = response.optJSONArray("Sequence");
                        if (result.code == 0 && array != null) {
                            result.sequence = new int[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                result.sequence[i] = array.getInt(i);
                            }
                            sequence = result.sequence;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ActionResponse loaded = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConfigLoaded(loaded != null && loaded.sequence != null, loaded);
                    }
                });
            }
        }.start();
    }
}
