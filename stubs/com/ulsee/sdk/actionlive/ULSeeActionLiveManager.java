// Stand-in for the ULSee library's ULSeeActionLiveManager class, written from how this project calls it.
package com.ulsee.sdk.actionlive;

import android.app.Activity;

import com.uls.multifacetrackerlib.bean.FaceInfo;

public class ULSeeActionLiveManager {

    private static final int STEP = 4;
    private static final int BRIGHT = 128;

    // 68 点正脸模板，归一化坐标 (x, y) ∈ [0,1]×[0,1]
    private static final float[] TEMPLATE = {
            // 下颌 0-16，从左到右
            0.000f, 0.300f, 0.010f, 0.437f, 0.038f, 0.568f, 0.084f, 0.689f,
            0.146f, 0.795f, 0.222f, 0.882f, 0.309f, 0.947f, 0.402f, 0.987f,
            0.500f, 1.000f,
            0.598f, 0.987f, 0.691f, 0.947f, 0.778f, 0.882f, 0.854f, 0.795f,
            0.916f, 0.689f, 0.962f, 0.568f, 0.990f, 0.437f, 1.000f, 0.300f,
            // 眉毛 17-26
            0.100f, 0.080f, 0.170f, 0.030f, 0.260f, 0.000f, 0.350f, 0.020f, 0.430f, 0.060f,
            0.570f, 0.060f, 0.650f, 0.020f, 0.740f, 0.000f, 0.830f, 0.030f, 0.900f, 0.080f,
            // 鼻子 27-35
            0.500f, 0.200f, 0.500f, 0.300f, 0.500f, 0.400f, 0.500f, 0.500f,
            0.400f, 0.560f, 0.450f, 0.580f, 0.500f, 0.590f, 0.550f, 0.580f, 0.600f, 0.560f,
            // 眼睛 36-47
            0.170f, 0.220f, 0.220f, 0.190f, 0.290f, 0.190f, 0.350f, 0.230f, 0.290f, 0.250f, 0.220f, 0.250f,
            0.650f, 0.230f, 0.710f, 0.190f, 0.780f, 0.190f, 0.830f, 0.220f, 0.780f, 0.250f, 0.710f, 0.250f,
            // 嘴外轮廓 48-59
            0.330f, 0.740f, 0.390f, 0.700f, 0.450f, 0.680f, 0.500f, 0.690f, 0.550f, 0.680f, 0.610f, 0.700f,
            0.670f, 0.740f, 0.610f, 0.800f, 0.550f, 0.830f, 0.500f, 0.840f, 0.450f, 0.830f, 0.390f, 0.800f,
            // 嘴内轮廓 60-67
            0.350f, 0.740f, 0.450f, 0.720f, 0.500f, 0.725f, 0.550f, 0.720f,
            0.650f, 0.740f, 0.550f, 0.770f, 0.500f, 0.775f, 0.450f, 0.770f
    };

    private final Activity activity;

    public ULSeeActionLiveManager(Activity activity) {
        this.activity = activity;
    }

    // 授权校验：替身没有授权服务器，永远返回 false，不接受任何 key
    public boolean a(String key, String signature) {
        return false;
    }

    // data 为 NV21 帧，前 width*height 字节是亮度平面；rotation 在这里不影响结果
    public FaceInfo[] track(byte[] data, int width, int height, int rotation) {
        if (data == null || width <= 0 || height <= 0 || (long) data.length < (long) width * height) {
            return new FaceInfo[0];
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = -1;
        int maxY = -1;
        int sampled = 0;
        int bright = 0;
        for (int y = 0; y < height; y += STEP) {
            int row = y * width;
            for (int x = 0; x < width; x += STEP) {
                sampled++;
                if ((data[row + x] & 0xff) > BRIGHT) {
                    bright++;
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        if (bright == 0 || bright * 50 < sampled) {
            return new FaceInfo[0];
        }
        float boxW = maxX - minX;
        float boxH = maxY - minY;
        float[] points = new float[TEMPLATE.length];
        for (int i = 0; i + 1 < TEMPLATE.length; i += 2) {
            points[i] = minX + TEMPLATE[i] * boxW;
            points[i + 1] = minY + TEMPLATE[i + 1] * boxH;
        }
        return new FaceInfo[]{new FaceInfo(points)};
    }
}
