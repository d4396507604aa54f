/*
 * Chooses camera preview and picture sizes that keep the view's aspect ratio, computes the preview
 * rotation for a display rotation, and opens cameras by facing. getOptimalPreviewSize first
 * narrows the device sizes with filterSizesByRatio. getOptimalPictureSize then matches the picture
 * size to the chosen preview ratio. Both fall back to the nearest height when no ratio matches.
 * All methods are static and keep no state, querying the platform camera list on each call.
 */
package com.tencent.authsdk.b;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/*
 * <p/>
 * 优化相机界面，防止图片拉伸.
 */
public class CameraUtils {

    /**
     * Among sizes within 0.1 of the target width/height ratio, picks the one whose height is
     * closest to newHeight. If none qualifies, it takes the nearest height over all filtered
     * sizes. Example: a 1920x1080 target (ratio 1.78) with continuous focus keeps only 4:3 sizes,
     * none within 0.1, so the second pass picks 1440x1080 (height gap 0). Ties keep the earlier
     * size, and an empty list returns null.
     */
    public static Size getOptimalPreviewSize(List<Size> sizes, int newWidth, int newHeight, boolean continuousAutoFocus) {
        final double minDiffRatio = 0.1;
        double targetRatio = ((double) newWidth) / newHeight;
        List<Size> filterSizes = filterSizesByRatio(sizes, continuousAutoFocus);
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        // 第一次筛选
        for (Size size : filterSizes) {
            if (Math.abs(((double) size.width) / size.height - targetRatio) > minDiffRatio) {
                continue;
            }
            if (Math.abs(size.height - newHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - newHeight);
            }
        }
        // 第二次筛选
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : filterSizes) {
                if (Math.abs(size.height - newHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - newHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 获取最优picturesize,如果比例和previewSize一样，且高度最接近1080，则为最优
     */
    public static Size getOptimalPictureSize(List<Size> sizes, Size previewSize) {
        int newHeight = 1080;
        double targetRatio = ((double) previewSize.width) / previewSize.height;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // 找到比例一样，并且高度最接近1080的
        for (Size size : sizes) {
            if (((double) size.width) / size.height != targetRatio) {
                continue;
            }
            if (Math.abs(size.height - newHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - newHeight);
            }
        }

        // 如果找不到，第二次选择最小差值.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - newHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - newHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 连续对焦时过滤掉比例为16/9的相机尺寸
     */
    public static List<Size> filterSizesByRatio(List<Size> sizes, boolean continuousAutoFocus) {
        List<Size> filterSizes = new ArrayList<Size>();
        for (Size size : sizes) {
            double ratio = ((double) size.height) / size.width;
            // 横竖转换！ 4/3
            if (ratio == 3.0 / 4) {
                filterSizes.add(size);
            }
            // 16/9
            if (!continuousAutoFocus && ratio == 9.0 / 16) {
                filterSizes.add(size);
            }
        }
        if (filterSizes.size() == 0) {
            // 防止全部被过滤掉
            return sizes;
        } else {
            return filterSizes;
        }
    }

    /**
     * Returns clockwise degrees for Camera.setDisplayOrientation. displayRotation is a
     * Surface.ROTATION_* constant, and other values count as 0. The last camera of the wanted
     * facing is used, and 90 is returned if there is none. Back camera with sensor orientation 90
     * at ROTATION_0: (90-0+360)%360 = 90. Front camera with orientation 270: (270+0)%360 = 270,
     * then (360-270)%360 = 90 to undo the mirror.
     */
    public static int getDisplayRotation(int displayRotation, boolean frontCamera) {
        int rotation = 0;
        int cameraCounts = Camera.getNumberOfCameras();
        CameraInfo cameraInfo = new CameraInfo();
        int cameraId = -1;
        int frontId = -1;

        for (int i = 0; i < cameraCounts; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // 后置
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            } else if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                frontId = i;
            }
        }
        if (frontCamera) {
            cameraId = frontId;
        }
        if (cameraId == -1) {
            return 90;
        }
        // Re-reads the info for the chosen id, since the loop left cameraInfo holding whichever
        // camera was scanned last.
        Camera.getCameraInfo(cameraId, cameraInfo);
        switch (displayRotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (cameraInfo.orientation + rotation) % 360;
            rotation = (360 - rotation) % 360; // compensate the mirror
        } else { // back-facing
            rotation = (cameraInfo.orientation - rotation + 360) % 360;
        }
        return rotation;
    }

    /**
     * 开启默认后置Camera,有可能已经切换成默认前置的了
     */
    public static Camera openDefaultCamera() {
        // Camera.open() with no id opens the first back-facing camera, or returns null if there is
        // none.
        return Camera.open();
    }

    /**
     * 是否有前置摄像头
     */
    public static boolean hasFrontCamera() {
        // Stops at the first front-facing camera id. A device with no cameras returns false.
        int cameraCounts = Camera.getNumberOfCameras();
        CameraInfo cameraInfo = new CameraInfo();
        for (int i = 0; i < cameraCounts; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // 前置
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    public static Camera openFrontCamera() {
        return openCameraByFacing(CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * 按camera的Info facing打开
     *
     * @param facing 后置or 前置
     */
    private static Camera openCameraByFacing(int facing) {
        // Opens the first camera whose facing matches and returns null when none does. Camera.open
        // can throw if the device is busy or unavailable.
        int cameraCounts = Camera.getNumberOfCameras();
        CameraInfo cameraInfo = new CameraInfo();
        for (int i = 0; i < cameraCounts; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return Camera.open(i);
            }
        }
        return null;
    }
}
