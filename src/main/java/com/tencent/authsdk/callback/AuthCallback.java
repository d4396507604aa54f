package com.tencent.authsdk.callback;

import org.json.JSONObject;

public interface AuthCallback {
    void onSuccess(JSONObject response);

    void onFailure(int errorCode, String errorMsg, JSONObject response);
}
