/*
 * Checks each camera preview frame for a face and turns the frame status into timed events, using
 * a Handler that calls back into this class. A good face schedules message 200 after one second;
 * 200 announces the countdown and schedules 220 a second later, which starts a RecognitionTask. A
 * wrong pose or a missing face cancels both messages and arms 210, which reports an error after
 * ten seconds unless a good frame clears it. Listener callbacks are posted to the host's UI
 * handler. stopRecognition clears all three messages and releases the camera unless a task result
 * is pending while the host runs.
 */
package com.tencent.authsdk.camera.preview;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.tencent.authsdk.camera.facetrack.recognition.RecognitionHost;
import com.tencent.authsdk.b.CameraManager;
import com.tencent.authsdk.b.DeviceInfo;
import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.facetrack.FaceCallback;
import com.tencent.authsdk.facetrack.FaceTracker;

/**
 * 基于预览帧的活体识别器
 *
 */
public class PreviewRecognizer extends RecognizerBase implements Camera.PreviewCallback, Handler.Callback {
    private FaceCallback tracker;
    private Handler handler;
    private Camera.Size previewSize;
    /**
     * Gates onPreviewFrame; startRecognition sets it, and stopRecognition or the 210 timeout
     * clears it.
     */
    private boolean recognizing = false;
    /**
     * Set when 200 fires; it blocks further face-position posts and countdown scheduling until a
     * bad frame resets it.
     */
    private boolean countdownStarted = false;
    /**
     * Set when 220 starts a task; stopRecognition then keeps the camera while the host is still
     * running.
     */
    private boolean resultPending = false;
    /**
     * Makes sure the recognizing.first event is sent at most once per instance.
     */
    private boolean firstFrameReported = false;

    /**
     * 构造函数
     *
     * @param recognizeHost 活体识别宿主
     */
    public PreviewRecognizer(RecognitionHost recognizeHost) {
        super(recognizeHost);
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        // 初始化人脸追踪器
        this.tracker = new FaceTracker(SdkConfig.getInstance().context, getHost());

        // 获取预览尺寸
        this.previewSize = CameraManager.getInstance().getPreviewSize();

        // 消息处理
        this.handler = new Handler(this);

        // 初始化参数
        this.countdownStarted = false;
        this.recognizing = false;
        this.resultPending = false;
    }

    @Override
    public void startRecognition() {
        Camera camera = CameraManager.getInstance().getCamera();
        // Frames are delivered only if a camera is open; without one, recognizing stays false.
        if (camera != null) {
            camera.setPreviewCallback(this);
            recognizing = true;
        }
    }

    @Override
    public void stopRecognition() {
        super.stopRecognition();

        // 停止识别
        Camera camera = CameraManager.getInstance().getCamera();
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        recognizing = false;
        countdownStarted = false;

        // 清除消息
        handler.removeMessages(200);
        handler.removeMessages(210);
        handler.removeMessages(220);

        // The camera is released unless a task was started and the host is still running: a stop
        // during the countdown releases it, while a stop after 220 fires with the host running
        // keeps it.
        if (!resultPending || !getHost().isRunning()) {
            // 识别任务进行中时不释放相机
            CameraManager.getInstance().release();
        }
        resultPending = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 人脸稳定，开始倒计时
            case 200: {
                countdownStarted = true;

                // 通知开始倒计时
                getHost().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getHost().getListener().onCountdownStart();
                    }
                });

                // 延迟开始识别任务
                if (!handler.hasMessages(220)) {
                    handler.sendEmptyMessageDelayed(220,
                            1000L);
                }
                break;
            }
            // 开始识别任务
            case 220: {
                resultPending = true;
                getHost().startTask(new RecognitionTask(getHost().getContext(), this));
                break;
            }
            // 异常状态超时
            case 210: {
                // Frames are ignored after this until startRecognition runs again; arg1 carries
                // the frame status that triggered the timeout.
                recognizing = false;

                final int err = msg.arg1;
                getHost().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getHost().getListener().onRecognitionError(err);
                    }
                });
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (!recognizing) {
            return;
        }

        // 人脸探测
        int status = tracker.checkFace(bytes, previewSize, CameraManager.getInstance().getDisplayOrientation());
        switch (status) {
            // 人脸正常
            case 0: {
                // 取消超时提示
                handler.removeMessages(210);

                // 人脸持续稳定后开始倒计时
                if (!handler.hasMessages(200) && !countdownStarted) {
                    handler.sendEmptyMessageDelayed(200,
                            1000L);
                }

                if (!countdownStarted) {
                    // Points are read on the frame callback thread and posted to the UI thread.
                    final float[] position = tracker.getFacePoints();
                    getHost().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getHost().getListener().onFacePosition(position);
                        }
                    });
                }
                break;
            }
            // 姿势错误
            case 1: {
                countdownStarted = false;

                // 取消倒计时与识别任务
                handler.removeMessages(200);
                handler.removeMessages(220);

                // 异常状态持续则超时提示
                if (!handler.hasMessages(210)) {
                    Message msg = handler.obtainMessage();
                    msg.what = 210;
                    msg.arg1 = status;
                    handler.sendMessageDelayed(msg, 10000L);
                }

                getHost().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getHost().getListener().onPoseWrong();
                    }
                });
                break;
            }
            // 未检测到人脸
            case 2: {
                countdownStarted = false;

                // 取消倒计时与识别任务
                handler.removeMessages(200);
                handler.removeMessages(220);

                // 异常状态持续则超时提示
                if (!handler.hasMessages(210)) {
                    Message msg = handler.obtainMessage();
                    msg.what = 210;
                    msg.arg1 = status;
                    handler.sendMessageDelayed(msg, 10000L);
                }

                getHost().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getHost().getListener().onFaceNotFound();
                    }
                });
                break;
            }
            default:
                break;
        }

        // 上报首次识别
        if (status != 2 && !firstFrameReported) {
            firstFrameReported = true;

            DeviceInfo.getInstance(SdkConfig.getInstance().context)
                    .reportEvent("recognizing.first", 4);
        }
    }
}
