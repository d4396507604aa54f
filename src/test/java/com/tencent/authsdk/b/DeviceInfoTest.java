package com.tencent.authsdk.b;

import com.tencent.authsdk.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void reportEventReachesTheStatServer() throws Exception {
        Pages.next(Pages.startSdk("token-0001"));
        DeviceInfo.getInstance(RuntimeEnvironment.getApplication()).reportEvent("test.event", 7);
        Pages.await(() -> StubServer.stats().stream().anyMatch(s -> s.startsWith("ei=test.event&et=7&ai=app-0001&")
                && s.contains("&o=com.example.athree_rtrc&t=0")));
    }
}
