/*
 * Locates a face in each camera preview frame and reports whether it sits inside the visible
 * surface, for a FaceCallback consumer. checkFace runs the recognizer's tracker on a frame, keeps
 * a copy of the landmark array, stores a face rectangle in preview coordinates under lock, and
 * then maps that rectangle into view coordinates to test it against the surface edges.
 * getFacePoints later reads one point from the stored landmarks and maps it the same way, so it
 * only yields tracked data after checkFace has stored a frame's points.
 */
package com.tencent.authsdk.facetrack;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.tencent.authsdk.b.CameraManager;
import com.tencent.authsdk.camera.preview.ActionRecognizer;
import com.uls.multifacetrackerlib.bean.FaceInfo;
import com.uls.multifacetrackerlib.utils.PointUtils;

import java.util.Arrays;
import java.util.List;

public class FaceTracker implements FaceCallback {

    private ActionRecognizer engine;
    private int idleState = 0;
    private int activeState = 1;
    /**
     * Held while faceRect is replaced and while getFacePoints copies from facePoints.
     */
    public Object lock = new Object();
    /**
     * Holds a copy of the last non-empty landmark array; getFacePoints reads indices 74 and 75, so
     * the array must be at least 76 long by then.
     */
    private float[] facePoints = new float[2];

    private SurfaceView surfaceView;
    public Rect faceRect = null;
    private Context context;

    public FaceTracker(Context context, ActionRecognizer recognizer) {
        this.context = context;
        this.surfaceView = recognizer.getSurfaceView();
        this.engine = recognizer;
    }


    @Override
    public int checkFace(byte[] data, Camera.Size previewSize, int rotation) {
        // Width and height are swapped here, so previewHeight holds the camera width and
        // previewWidth the camera height.
        final int previewHeight = previewSize.width;
        final int previewWidth = previewSize.height;
        List<FaceInfo> faceInfos = PointUtils.convertFaceInfo(rotation, engine.tracker.track(data, previewHeight, previewWidth, rotation), previewHeight, previewWidth, true);
        if (faceInfos != null) {
            float[] facePoint = null;
            // When several faces come back, the last non-null face with a non-empty point array
            // wins.
            for (FaceInfo faceInfo : faceInfos) {
                if (faceInfo == null)
                    continue;
                if (faceInfo.getPoints().length != 0) {
                    facePoint = faceInfo.getPoints();
                }
            }
            if (facePoint != null) {
                facePoints = Arrays.copyOf(facePoint, facePoint.length);
                Rect surfaceFrame = surfaceView.getHolder().getSurfaceFrame();
                // For a 1080-wide surface and a 1280x720 preview, previewWidth is 720, so
                // widthScale is 1.5.
                double heightScale = (float) surfaceFrame.height() / previewHeight;
                double widthScale = (float) surfaceFrame.width() / previewWidth;
                //获得人脸左上角和右下角的坐标


                int faceRight = (int) facePoint[0];
                int faceLeft = (int) facePoint[32];
                // The top edge is raised by 100 preview pixels before scaling.
                int faceTop = (int) facePoint[37] - 100;
                int faceBottom = (int) facePoint[17];
                synchronized (lock) {
                    this.faceRect = new Rect(faceLeft, faceTop, faceRight, faceBottom);
                }
                // With widthScale 1.5, faceLeft 200 and a view X of 0, left becomes 300.
                int left = (int) (widthScale * faceLeft + surfaceView.getX());
                int right = (int) (widthScale * faceRight + surfaceView.getX());
                int top = (int) (heightScale * faceTop + surfaceView.getY());
                int bottom = (int) (heightScale * faceBottom + surfaceView.getY());

                // Returns 1 when the mapped box is within 100 pixels of the left or right edge, or
                // crosses the top or bottom of the surface.
                if (left < 100
                        || right > surfaceView.getX() + surfaceFrame.width() - 100
                        || top < surfaceView.getY()
                        || bottom > surfaceView.getY() + surfaceFrame.height()
                ) {
                    return 1;
                }

            } else {
                // Returns 2 when no face with points was found; 0 means the face is inside the
                // bounds.
                return 2;
            }
        } else {
            return 2;
        }
        return 0;
    }

    @Override
    public float[] getFacePoints() {
        // Uses the CameraManager preview size, with the same width/height swap as checkFace,
        // rather than the size passed for the frame.
        Camera.Size previewSize = CameraManager.getInstance().getPreviewSize();
        int previewWidth = previewSize.width;
        int previewHeight = previewSize.height;
        int surfaceWidth = surfaceView.getHolder().getSurfaceFrame().width();
        int surfaceHeight = surfaceView.getHolder().getSurfaceFrame().height();
        float heightScale = (float) surfaceHeight / previewWidth;
        float widthScale = (float) surfaceWidth / previewHeight;

        if (facePoints != null) {
            float[] newPoints = new float[2];
            synchronized (lock) {
                System.arraycopy(facePoints, 74, newPoints, 0, 2);
                newPoints[0] = widthScale * newPoints[0] + surfaceView.getX();
                newPoints[1] = heightScale * newPoints[1] + surfaceView.getY();
            }
            return newPoints;
        }

        return null;
    }


}
