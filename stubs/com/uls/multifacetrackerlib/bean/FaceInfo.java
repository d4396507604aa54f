// Stand-in for the ULSee library's FaceInfo class, written from how this project calls it.
package com.uls.multifacetrackerlib.bean;

public class FaceInfo {

    // 68 个特征点：x0,y0,x1,y1,...（共 136 个 float）
    private final float[] points;

    public FaceInfo(float[] points) {
        this.points = points;
    }

    public float[] getPoints() {
        return points;
    }
}
