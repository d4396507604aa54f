package com.tencent.authsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.example.athree_face.FaceWXModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.authsdk.activity.ActionRecordActivity;
import com.tencent.authsdk.camera.preview.PreviewRecognizer;
import com.tencent.authsdk.util.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Runs the SDK as the host does and waits for its pages, answers and results.
 */
public final class Pages {
    public static Intent result;

    private Pages() {
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A photo of a card-sized grey area, saved as the camera page saves one.
     */
    public static String picture() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return FileUtil.saveBitmap(bitmap);
    }

    /**
     * Calls startFace as page script does, on a module that the host page holds; the answer lands in the slot returned.
     * A null token leaves the biztoken field out.
     */
    public static Object[] startFace(Activity host, String userId, String token) throws Exception {
        StubServer.start();
        FaceWXModule module = new FaceWXModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        final Object[] answer = new Object[1];
        String tokenField = token == null ? "" : ",\"biztoken\":\"" + token + "\"";
        module.startFace(JSON.parseObject("{\"userid\":\"" + userId + "\"" + tokenField + "}"),
                new JSCallback() {
                    @Override
                    public void invoke(Object data) {
                        answer[0] = data;
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        answer[0] = data;
                    }
                });
        return answer;
    }

    /**
     * Starts the SDK for the token from a host page; returns the host page.
     */
    public static Activity startSdk(String token) throws Exception {
        StubServer.start();
        result = null;
        Activity host = Robolectric.setupActivity(Activity.class);
        AuthConfig config = new AuthConfig.Builder(token).packageName("com.example.athree_rtrc")
                .limitRetryTime(1).isLogging(true).build();
        AuthSDKApi.startMainPage(host, config, intent -> result = intent);
        return host;
    }

    /**
     * Waits for the page that the activity starts next.
     */
    public static Intent next(Activity activity) throws InterruptedException {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The liveness page with a front camera whose surface is ready.
     */
    public static ActionRecordActivity liveness(Intent intent) throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        ActionRecordActivity page = Robolectric.buildActivity(ActionRecordActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) field(page, "previewView");
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return page;
    }

    /**
     * Waits for the sequence and the preview, then returns the running recognizer.
     */
    public static PreviewRecognizer recognition(ActionRecordActivity page) throws Exception {
        Object recognizer = field(page, "recognizer");
        await(() -> {
            try {
                return field(recognizer, "recognizer") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return (PreviewRecognizer) field(recognizer, "recognizer");
    }

    /**
     * Goes on from the countdown that a steady face starts.
     */
    public static void countdown(ActionRecordActivity page) throws Exception {
        recognition(page).handleMessage(Message.obtain(null, 200));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
