package com.example.athree_face;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.tencent.authsdk.Pages;
import com.tencent.authsdk.activity.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceWXModuleTest {
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void emptyAndRefusedUserIds() throws Exception {
        Object[] answer = Pages.startFace(host, "", "token-0001");
        assertEquals("{\"msg\":\"userid参数不能为空\",\"errorcode\":-1}", answer[0].toString());
        Object[] refused = Pages.startFace(host, "99999", "token-0001");
        Pages.await(() -> refused[0] != null);
        assertEquals(-1, ((JSONObject) refused[0]).getIntValue("errorcode"));
        assertEquals("非法userid", ((JSONObject) refused[0]).getString("msg"));
    }

    @Test
    public void allowedUserWithoutTokenIsAnswered() throws Exception {
        Object[] answer = Pages.startFace(host, "10001", null);
        Pages.await(() -> answer[0] != null);
        assertEquals("{\"msg\":\"biztoken参数不能为空\",\"errorcode\":-1}", answer[0].toString());
    }

    @Test
    public void allowedUserOpensTheCameraPage() throws Exception {
        Pages.startFace(host, "10001", "token-0001");
        Intent opened = Pages.next(host);
        assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void refusedTokenEndsWithItsCode() throws Exception {
        Object[] answer = Pages.startFace(host, "10002", "token-expired");
        Pages.await(() -> answer[0] != null);
        assertEquals("{\"errorcode\":1002}", answer[0].toString());
    }
}
