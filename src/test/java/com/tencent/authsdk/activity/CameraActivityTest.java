package com.tencent.authsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.Pages;
import com.tencent.authsdk.config.SdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private ActivityController<CameraActivity> controller;
    private CameraActivity page;

    @Before
    public void setUp() throws Exception {
        Intent intent = Pages.next(Pages.startSdk("token-0001"));
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        page = controller.get();
    }

    private static void awaitToast(String text) throws InterruptedException {
        Pages.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void portraitThenEmblemSideMakeTheCard() throws Exception {
        page.onPictureCaptured(Pages.picture());
        awaitToast("人像面识别成功");
        assertFalse(page.isFinishing());
        assertEquals(0, page.getState());

        page.onPictureCaptured(Pages.picture());
        Intent next = Pages.next(page);
        assertEquals("国徽面识别成功", ShadowToast.getTextOfLatestToast());
        assertEquals(IdcardOcrResultActivity.class.getName(), next.getComponent().getClassName());
        IDCardInfo card = next.getParcelableExtra("idcard_info");
        assertEquals("张三", card.getName());
        assertEquals("110101199003074514", card.getIDcard());
        assertEquals("北京市东城区东华门街道1号", card.getIDcard_address());
        assertEquals("北京市公安局东城分局", card.getAuthority());
        assertEquals("2015.03.07-2035.03.07", card.getValid_date());
        assertTrue(page.isFinishing());
    }

    @Test
    public void noServerAnswerShowsTheNetworkTip() throws Exception {
        SdkConfig.getConfig().serverUrl = "https://nowhere.example";
        page.onPictureCaptured(Pages.picture());
        awaitToast("网络异常，请检查网络后重试");
        assertFalse(page.isFinishing());
    }

    @Test
    public void answerAfterThePageClosedIsDropped() throws Exception {
        SdkConfig.getConfig().serverUrl = "https://nowhere.example";
        page.onPictureCaptured(Pages.picture());
        controller.pause().stop().destroy();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (main.isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse("no answer", main.isIdle());
        main.idle();
    }

    @Test
    public void failuresPastTheLimitOpenManualInput() {
        page.onPictureCaptured(null);
        assertEquals("ocr识别失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        page.onPictureCaptured(null);
        Intent manual = shadowOf(page).getNextStartedActivity();
        assertEquals(IdcardOcrResultActivity.class.getName(), manual.getComponent().getClassName());
        assertFalse(manual.hasExtra("idcard_info"));
        assertTrue(page.isFinishing());
    }
}
