// Stand-in for the ULSee library's PointUtils class, written from how this project calls it.
package com.uls.multifacetrackerlib.utils;

import com.uls.multifacetrackerlib.bean.FaceInfo;

import java.util.ArrayList;
import java.util.List;

public class PointUtils {

    // 把帧坐标转换为竖屏显示坐标
    public static List<FaceInfo> convertFaceInfo(int rotation, FaceInfo[] faces, int width, int height,
                                                 boolean mirror) {
        if (faces == null) {
            return null;
        }
        int rot = ((rotation % 360) + 360) % 360;
        float displayWidth = (rot == 90 || rot == 270) ? height : width;
        List<FaceInfo> result = new ArrayList<FaceInfo>(faces.length);
        for (FaceInfo face : faces) {
            if (face == null) {
                continue;
            }
            float[] src = face.getPoints();
            if (src == null) {
                result.add(new FaceInfo(null));
                continue;
            }
            float[] dst = new float[src.length];
            for (int i = 0; i + 1 < src.length; i += 2) {
                float x = src[i];
                float y = src[i + 1];
                float nx;
                float ny;
                switch (rot) {
                    case 90:
                        nx = height - y;
                        ny = x;
                        break;
                    case 270:
                        nx = y;
                        ny = width - x;
                        break;
                    case 180:
                        nx = width - x;
                        ny = height - y;
                        break;
                    default:
                        nx = x;
                        ny = y;
                        break;
                }
                if (mirror) {
                    nx = displayWidth - nx;
                }
                dst[i] = nx;
                dst[i + 1] = ny;
            }
            result.add(new FaceInfo(dst));
        }
        return result;
    }
}
