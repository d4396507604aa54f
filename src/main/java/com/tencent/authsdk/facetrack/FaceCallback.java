package com.tencent.authsdk.facetrack;

import android.hardware.Camera;

public interface FaceCallback {
    /**
     * @return 0 人脸正常，1 姿势错误，2 未检测到人脸
     */
    int checkFace(byte[] data, Camera.Size previewSize, int rotation);

    float[] getFacePoints();
}
