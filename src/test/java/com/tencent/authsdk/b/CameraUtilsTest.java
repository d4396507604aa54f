package com.tencent.authsdk.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    private static String text(Camera.Size size) {
        return size.width + "x" + size.height;
    }

    private static void addCameras(int backOrientation, int frontOrientation) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = backOrientation;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = frontOrientation;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void sizeChoiceByRatioThenNearestHeight() {
        Camera camera = Camera.open();
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(1920, 1080), camera.new Size(1280, 720),
                camera.new Size(640, 480), camera.new Size(800, 600), camera.new Size(1440, 1080));
        // 连续对焦只留 4:3
        assertEquals("1440x1080", text(CameraUtils.getOptimalPreviewSize(sizes, 1280, 960, true)));
        assertEquals("1920x1080", text(CameraUtils.getOptimalPreviewSize(sizes, 1920, 1080, false)));
        // 比例都不符时取高度最接近的
        assertEquals("800x600", text(CameraUtils.getOptimalPreviewSize(sizes, 600, 600, true)));
        // 照片：同比例且高度最接近 1080
        assertEquals("1440x1080", text(CameraUtils.getOptimalPictureSize(sizes, camera.new Size(640, 480))));
        assertEquals("1920x1080", text(CameraUtils.getOptimalPictureSize(sizes, camera.new Size(1280, 720))));
        assertEquals("1920x1080", text(CameraUtils.getOptimalPictureSize(sizes, camera.new Size(500, 500))));
    }

    @Test
    public void displayRotationForBackAndFrontCameras() {
        assertEquals(90, CameraUtils.getDisplayRotation(Surface.ROTATION_0, false));
        addCameras(90, 270);
        assertEquals(90, CameraUtils.getDisplayRotation(Surface.ROTATION_0, false));
        assertEquals(0, CameraUtils.getDisplayRotation(Surface.ROTATION_90, false));
        assertEquals(90, CameraUtils.getDisplayRotation(Surface.ROTATION_0, true));
        assertEquals(0, CameraUtils.getDisplayRotation(Surface.ROTATION_90, true));
        assertEquals(270, CameraUtils.getDisplayRotation(Surface.ROTATION_180, true));
    }

    @Test
    public void backCameraPreviewTurnsByItsOwnOrientationAndRestarts() {
        // 前后摄像头都装成 270 度的机型
        addCameras(270, 270);
        CameraManager manager = CameraManager.getInstance();
        manager.release();
        manager.open(true);
        manager.startPreview(null, 640, 480, Surface.ROTATION_0, true);
        assertEquals(270, manager.getDisplayOrientation());
        // 界面重建时再次开启预览
        manager.startPreview(null, 640, 480, Surface.ROTATION_0, true);
        assertTrue(shadowOf(manager.getCamera()).isPreviewing());
        manager.release();
    }
}
