package com.tencent.authsdk.camera.preview;

import com.tencent.authsdk.camera.facetrack.recognition.RecognitionHost;

/**
 * 活体识别器基类
 */
public abstract class RecognizerBase {
    private final ActionRecognizer host;

    public RecognizerBase(RecognitionHost host) {
        this.host = (ActionRecognizer) host;
    }

    public ActionRecognizer getHost() {
        return host;
    }

    public abstract void startRecognition();

    public void stopRecognition() {
        // 识别任务由宿主结束，这里无需处理
    }
}
