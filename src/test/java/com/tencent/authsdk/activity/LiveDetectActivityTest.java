package com.tencent.authsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tencent.authsdk.Pages;
import com.tencent.authsdk.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveDetectActivityTest {
    /**
     * Liveness from its page's intent to the upload of the recording.
     */
    private void liveness(Intent intent) throws Exception {
        ActionRecordActivity record = Pages.liveness(intent);
        Pages.countdown(record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Robolectric.buildActivity(LiveDetectActivity.class, shadowOf(record).getNextStartedActivity()).setup();
    }

    @Test
    public void wholeRunFromStartFaceEndsWithZero() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        Object[] answer = Pages.startFace(host, "10001", "token-0001");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, Pages.next(host)).setup().get();
        camera.onPictureCaptured(Pages.picture());
        Pages.await(() -> "人像面识别成功".equals(ShadowToast.getTextOfLatestToast()));
        camera.onPictureCaptured(Pages.picture());
        IdcardOcrResultActivity result = Robolectric.buildActivity(IdcardOcrResultActivity.class, Pages.next(camera))
                .setup().get();
        result.findViewById(ResUtil.getResId(result, "id", "sdk_activity_idcard_result_btn_next")).performClick();
        liveness(Pages.next(result));
        Pages.await(() -> answer[0] != null);
        assertEquals("{\"errorcode\":0}", answer[0].toString());
    }

    @Test
    public void identityOutsideTheRegistryIsRefused() throws Exception {
        Pages.next(Pages.startSdk("token-0002"));
        IdcardOcrResultActivity input = Robolectric.setupActivity(IdcardOcrResultActivity.class);
        ((EditText) input.findViewById(ResUtil.getResId(input, "id", "sdk_activity_idcard_input_name"))).setText("王五");
        ((EditText) input.findViewById(ResUtil.getResId(input, "id", "sdk_activity_idcard_input_idcard")))
                .setText("32010219780615002X");
        input.findViewById(ResUtil.getResId(input, "id", "sdk_activity_idcard_result_btn_next")).performClick();
        liveness(Pages.next(input));
        Pages.await(() -> Pages.result != null);
        assertEquals(3001, Pages.result.getIntExtra("extra_identity_status", 0));
    }
}
