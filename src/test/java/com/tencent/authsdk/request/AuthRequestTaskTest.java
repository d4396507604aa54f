package com.tencent.authsdk.request;

import static org.junit.Assert.assertEquals;

import com.tencent.authsdk.Pages;
import com.tencent.authsdk.callback.AuthCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthRequestTaskTest {
    private String outcome;

    @Before
    public void setUp() throws Exception {
        Pages.startSdk("token-0001");
    }

    private String run(String apiName, String token) throws Exception {
        outcome = null;
        AuthRequestTask task = new AuthRequestTask("com.example.athree_rtrc", apiName, token, new AuthCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                outcome = "ok " + response.optJSONObject("Config").optString("AppId");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JSONObject response) {
                outcome = errorCode + " " + errorMsg;
            }
        });
        task.execute();
        Pages.await(() -> outcome != null);
        // 有结果后超时检查线程随之结束
        Thread checker = (Thread) Pages.field(task, "checkerThread");
        Pages.await(() -> !checker.isAlive());
        return outcome;
    }

    @Test
    public void answersByErrorCode() throws Exception {
        assertEquals("ok app-0001", run("GetConfig", "token-0001"));
        assertEquals("1002 token已过期", run("GetConfig", "token-expired"));
        assertEquals("-826 网络异常，请检查网络后重试", run("GetConfig", "token-busy"));
        assertEquals("-840 ", run("NoSuchApi", "token-0001"));
    }
}
