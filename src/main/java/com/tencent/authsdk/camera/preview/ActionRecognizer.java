package com.tencent.authsdk.camera.preview;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.authsdk.b.CameraManager;
import com.tencent.authsdk.camera.facetrack.recognition.RecognitionHost;
import com.ulsee.sdk.actionlive.ULSeeActionLiveManager;

/**
 * 动作活体识别：前置摄像头预览、人脸追踪与视频录制
 */
public class ActionRecognizer implements SurfaceHolder.Callback, RecognitionHost {

    public interface ActionRecognizerListener {
        void onRecognitionFinished();

        void onRecognitionError(int err);

        void onPreviewSizeChanged(Camera.Size size);

        void onErrorMessage(String message);

        void onFacePosition(float[] position);

        void onPoseWrong();

        void onFaceNotFound();

        void onCountdownStart();

        void onActionPromptStart();
    }

    public ULSeeActionLiveManager tracker;
    private ActionRecognizerListener listener;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private SurfaceView surfaceView;
    private int rotation;
    private String videoPath;
    private boolean sequenceReady = false;
    private boolean surfaceReady = false;
    private boolean started = false;
    private PreviewRecognizer recognizer;
    private RecognitionTask task;

    public ActionRecognizer(ULSeeActionLiveManager tracker) {
        this.tracker = tracker;
    }

    public void setListener(ActionRecognizerListener listener) {
        this.listener = listener;
    }

    public void setup(SurfaceView surfaceView, int rotation, String videoPath) {
        this.surfaceView = surfaceView;
        this.rotation = rotation;
        this.videoPath = videoPath;
    }

    public void setActionSequenceReady(boolean ready) {
        sequenceReady = ready;
        startRecognizer();
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void start() {
        started = true;
        startRecognizer();
    }

    public void stop() {
        started = false;
        if (recognizer != null) {
            recognizer.stopRecognition();
            recognizer = null;
        }
        if (task != null) {
            task.stop();
            task = null;
        }
    }

    public void release() {
        stop();
        CameraManager.getInstance().release();
    }

    /**
     * 超时提示后重新开始识别
     */
    public void retry() {
        if (recognizer != null) {
            recognizer.startRecognition();
        }
    }

    /**
     * 打开前置摄像头并开始预览
     */
    private void openCamera() {
        CameraManager manager = CameraManager.getInstance();
        manager.openFrontCamera();
        if (manager.getCamera() == null) {
            listener.onErrorMessage("相机开启失败");
            return;
        }
        manager.startPreview(surfaceView.getHolder(), surfaceView.getWidth(), surfaceView.getHeight(), rotation, true);
        listener.onPreviewSizeChanged(manager.getPreviewSize());
    }

    /**
     * 预览就绪且动作序列已加载后开始识别
     */
    private void startRecognizer() {
        if (!started || !sequenceReady || !surfaceReady || recognizer != null
                || CameraManager.getInstance().getCamera() == null) {
            return;
        }
        recognizer = new PreviewRecognizer(this);
        recognizer.startRecognition();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
        startRecognizer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stop();
    }

    @Override
    public boolean isRunning() {
        return task != null;
    }

    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public ActionRecognizerListener getListener() {
        return listener;
    }

    @Override
    public void startTask(RecognitionTask task) {
        this.task = task;
        task.start();
    }

    @Override
    public Context getContext() {
        return surfaceView.getContext();
    }
}
