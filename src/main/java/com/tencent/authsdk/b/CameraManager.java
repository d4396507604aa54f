/*
 * Keeps one process-wide camera session and drives it through open, preview, capture and release.
 * open or openFrontCamera acquires the device and sets the facing and focus flags. startPreview
 * then binds a surface and calls configureAndStartPreview, which picks preview and picture sizes
 * through CameraUtils, applies JPEG, focus and orientation settings, and marks the session as
 * previewing. takePicture acts only while that flag is set. release stops the preview, frees the
 * device and clears the state so a later open starts fresh.
 */
package com.tencent.authsdk.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tencent.authsdk.util.BitmapUtils;
import com.tencent.authsdk.util.FileUtil;

import java.io.IOException;
import java.util.List;

/**
 * 相机工具类
 * <p/>
 * 用于控制相机的开关，参数设置等.
 */
public class CameraManager {

    /**
     * The open device. It is null before open and after release, and most methods quietly do
     * nothing while it is null.
     */
    private Camera camera;

    private static CameraManager instance;
    /**
     * Set only after configureAndStartPreview starts the device preview, and cleared by release or
     * by a taken picture. It guards takePicture and the stopPreview calls.
     */
    private boolean previewing = false;// 记录是否在预览

    // 自动聚焦任务
    private AutoFocusManager autoFocusManager;
    // 是否连续对焦
    private boolean continuousAutoFocus = true;
    // 是否使用的前置摄像头
    private boolean frontCamera = false;
    /**
     * 屏幕旋转后的角度
     */
    private int displayOrientation;

    /**
     * 单例
     */
    private CameraManager() {
    }

    /**
     * Lazily creates the shared instance. It is synchronized so two first callers cannot build two
     * managers.
     */
    public static synchronized CameraManager getInstance() {
        if (null == instance) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * 配置并开启预览
     */
    private void configureAndStartPreview(int w, int h, int degrees, boolean continuousAutoFocus) {
        if (null == camera) {
            return;
        }
        // Sizes are matched with the longer side as width, so a 1080x1920 portrait view is treated
        // as 1920x1080. The ratio filter reads the continuousAutoFocus field recorded at open
        // time.
        Camera.Parameters parameters = camera.getParameters();
        List<Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Size> pictureSizes = parameters.getSupportedPictureSizes();
        Size optimalPreSize = CameraUtils.getOptimalPreviewSize(previewSizes, Math.max(w, h),
                Math.min(w, h), this.continuousAutoFocus);
        Size optimalPicSize = CameraUtils.getOptimalPictureSize(pictureSizes, optimalPreSize);
        Log.i("CameraManager", " optimalPreSize width = " + optimalPreSize.width
                + " , height = " + optimalPreSize.height + ", optimalPicSize width = "
                + optimalPicSize.width + ", height = " + optimalPicSize.height);

        try {
            parameters.setPreviewSize(optimalPreSize.width, optimalPreSize.height);
            parameters.setPictureSize(optimalPicSize.width, optimalPicSize.height);
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Focus mode is applied in a second, separate setParameters call on freshly read
        // parameters, so a device that rejects it still keeps the sizes set above.
        try {
            parameters = camera.getParameters();
            if (this.continuousAutoFocus) { // 尝试连续对焦
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    camera.setParameters(parameters);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The orientation comes from the display rotation and the facing recorded at open;
        // CameraUtils.getDisplayRotation holds the arithmetic.
        displayOrientation = CameraUtils.getDisplayRotation(degrees, frontCamera);
        camera.setDisplayOrientation(displayOrientation); // 屏幕旋转的角度
        camera.startPreview();
        // Without continuous focus an AutoFocusManager is attached to the camera, and release
        // stops it.
        if (!this.continuousAutoFocus) {
            autoFocusManager = new AutoFocusManager(camera);
        }
        previewing = true;
    }

    /**
     * Requests a capture delivered to callBack as JPEG data. It is ignored unless a preview is
     * running, and device exceptions are only printed.
     */
    public void takePicture(PictureCallback callBack) {
        if (previewing && null != camera) {
            try {
                camera.takePicture(null, null, callBack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebinds the preview to holder. Any running preview is stopped first because the surface and
     * parameters change next. w and h are the view size, and degrees is a Surface rotation
     * constant.
     */
    public void startPreview(SurfaceHolder holder, int w, int h, int degrees,
                             boolean continuousAutoFocus) {
        // 如果正在预览，停止预览.
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }
        if (null != camera) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            configureAndStartPreview(w, h, degrees, continuousAutoFocus);
        }
    }

    /**
     * 打开后置Camera
     */
    public void open(boolean continuousAutoFocus) {
        // The facing flag is reset to back even when a camera is already open. A repeated call
        // keeps the first device and its focus setting.
        frontCamera = false;
        if (null == camera) {
            this.continuousAutoFocus = continuousAutoFocus;
            camera = CameraUtils.openDefaultCamera();// 防止相机设置里默认选择了后前置，这里直接指定打开后置
        }
    }

    /**
     * 打开前置
     */
    public void openFrontCamera() {
        // Unlike open, this opens without checking for an existing device and always uses
        // continuous focus. The camera is null if no front camera exists.
        frontCamera = true;
        continuousAutoFocus = true;
        camera = CameraUtils.openFrontCamera();
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * 反初始化，释放
     */
    public void release() {
        // The order matters: the focus helper stops first, then the preview callback and preview,
        // and only then is the device released and the field nulled so open can acquire a camera
        // again.
        if (null != autoFocusManager) {
            autoFocusManager.stop();
            autoFocusManager = null;
        }
        if (null != camera) {
            try {
                if (previewing) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            previewing = false;
            camera.release();
            camera = null;
        }
    }

    public Size getPictureSize() {
        // Reads the size actually applied to the device, which can differ from the one requested
        // if setParameters threw.
        return camera.getParameters().getPictureSize();
    }

    public Size getPreviewSize() {
        if (null != camera) {
            return camera.getParameters().getPreviewSize();
        } else {
            return null;
        }
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * On a JPEG result it decodes the data, stops the preview and clears previewing, then rotates
     * the bitmap 90 degrees and saves it. A null or undecodable buffer saves nothing.
     */
    private PictureCallback pictureCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = null;
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length); // data是字节数据，将其解析成位图
                CameraManager.this.camera.stopPreview();
                previewing = false;
            }
            // 保存图片
            if (null != bitmap) {
                bitmap = BitmapUtils.rotate(bitmap, 90.0F);
                FileUtil.saveBitmap(bitmap);
            }
        }
    };
}
