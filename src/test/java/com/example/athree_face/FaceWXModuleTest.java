package com.example.athree_face;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.authsdk.Pages;
import com.tencent.authsdk.activity.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FaceWXModuleTest {
    private Activity host;
    private FaceWXModule module;
    private Object answer;
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answer = data;
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answer = data;
        }
    };

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        host = Robolectric.setupActivity(Activity.class);
        module = new FaceWXModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
    }

    private void startFace(String userId, String token) throws Exception {
        module.startFace(JSON.parseObject("{\"userid\":\"" + userId + "\",\"biztoken\":\"" + token + "\"}"), callback);
    }

    @Test
    public void emptyAndRefusedUserIds() throws Exception {
        startFace("", "token-0001");
        assertEquals("{\"msg\":\"userid参数不能为空\",\"errorcode\":-1}", answer.toString());
        answer = null;
        startFace("99999", "token-0001");
        Pages.await(() -> answer != null);
        JSONObject refused = (JSONObject) answer;
        assertEquals(-1, refused.getIntValue("errorcode"));
        assertEquals("非法userid", refused.getString("msg"));
    }

    @Test
    public void allowedUserOpensTheCameraPage() throws Exception {
        startFace("10001", "token-0001");
        Intent opened = Pages.next(host);
        assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void refusedTokenEndsWithItsCode() throws Exception {
        startFace("10002", "token-expired");
        Pages.await(() -> answer != null);
        assertEquals("{\"errorcode\":1002}", answer.toString());
    }
}
