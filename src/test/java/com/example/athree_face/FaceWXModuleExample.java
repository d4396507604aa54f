package com.example.athree_face;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import server.StubServer;

/**
 * Does the host's part: loads the module named in dcloud_uniplugins.json into a page instance,
 * then calls startFace as page script would and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceWXModuleExample {

    @Test
    public void startFace() throws Exception {
        StubServer.start();
        Activity host = Robolectric.setupActivity(Activity.class);
        String json;
        try (InputStream in = host.getAssets().open("dcloud_uniplugins.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject plugin = JSON.parseObject(json).getJSONArray("nativePlugins").getJSONObject(0)
                .getJSONArray("plugins").getJSONObject(0);
        WXSDKEngine.DestroyableModule module = (WXSDKEngine.DestroyableModule)
                Class.forName(plugin.getString("class")).getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = new WXSDKInstance(host);
        java.lang.reflect.Method startFace = module.getClass().getMethod("startFace", JSONObject.class, JSCallback.class);

        final Object[] answer = new Object[1];
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                answer[0] = data;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answer[0] = data;
            }
        };
        startFace.invoke(module, JSON.parseObject("{\"userid\":\"\",\"biztoken\":\"token-0001\"}"), callback);
        System.out.println(plugin.getString("name") + ".startFace({userid:''}) -> " + answer[0]);

        startFace.invoke(module, JSON.parseObject("{\"userid\":\"10001\",\"biztoken\":\"token-0001\"}"), callback);
        Intent opened = null;
        for (long end = System.currentTimeMillis() + 20000; opened == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(host).getNextStartedActivity();
        }
        System.out.println(plugin.getString("name") + ".startFace({userid:'10001'}) -> opened "
                + (opened == null ? "nothing" : opened.getComponent().getClassName()));
    }
}
