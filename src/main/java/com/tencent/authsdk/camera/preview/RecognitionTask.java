package com.tencent.authsdk.camera.preview;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;

import com.tencent.authsdk.b.CameraManager;

/**
 * 动作提示期间录制前置摄像头视频
 */
public class RecognitionTask {
    private final ActionRecognizer host;
    private MediaRecorder recorder;

    public RecognitionTask(Context context, RecognizerBase recognizer) {
        this.host = recognizer.getHost();
    }

    public void start() {
        Camera camera = CameraManager.getInstance().getCamera();
        try {
            Camera.Size size = CameraManager.getInstance().getPreviewSize();
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(size.width, size.height);
            recorder.setOutputFile(host.getVideoPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e("Tencent-tag", "record failed: " + e);
            host.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    host.getListener().onErrorMessage("视频录制失败");
                }
            });
            return;
        }
        host.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                host.getListener().onActionPromptStart();
            }
        });
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e("Tencent-tag", "record stop failed: " + e);
        }
        recorder.release();
        recorder = null;
        Camera camera = CameraManager.getInstance().getCamera();
        if (camera != null) {
            camera.lock();
        }
        host.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                host.getListener().onRecognitionFinished();
            }
        });
    }
}
