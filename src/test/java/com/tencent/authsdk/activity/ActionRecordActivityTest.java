package com.tencent.authsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.authsdk.Pages;
import com.tencent.authsdk.b.CameraManager;
import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.core.network.ActionConfigLoader;
import com.tencent.authsdk.util.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActionRecordActivityTest {
    private ActionRecordActivity page;

    @Before
    public void setUp() throws Exception {
        Pages.next(Pages.startSdk("token-0001"));
    }

    private TextView text(String id) {
        return page.findViewById(ResUtil.getResId(page, "id", id));
    }

    private AlertDialog timeoutDialogAfterDarkFrames() {
        Camera camera = CameraManager.getInstance().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        assertEquals("请避免镜头晃动", text("sdk_activity_record_error_tips").getText().toString());
        main.idleFor(Duration.ofSeconds(11));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("未检测到人脸", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void darkFramesTimeOutToTheErrorDialog() throws Exception {
        page = Pages.liveness(new Intent());
        Pages.recognition(page);
        AlertDialog dialog = timeoutDialogAfterDarkFrames();
        // 重试：重新开始识别，再次超时
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        dialog = timeoutDialogAfterDarkFrames();
        // 退出
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void noServerAnswerClosesWithTheNetworkTip() throws Exception {
        SdkConfig.getConfig().serverUrl = "https://nowhere.example";
        page = Pages.liveness(new Intent());
        Pages.await(() -> page.isFinishing());
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countdownRecordsWithBothPromptsThenOpensLiveDetect() throws Exception {
        page = Pages.liveness(new Intent());
        Pages.countdown(page);
        int[] sequence = ActionConfigLoader.getInstance().getSequence();
        String[] names = {"", "张张嘴", "眨眨眼"};
        TextView prompt = text("sdk_activity_record_verity_code");
        assertEquals(names[sequence[0]], prompt.getText().toString());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofSeconds(4));
        assertEquals(names[sequence[1]], prompt.getText().toString());
        main.idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LiveDetectActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("video_path"));
        assertTrue(page.isFinishing());
    }
}
