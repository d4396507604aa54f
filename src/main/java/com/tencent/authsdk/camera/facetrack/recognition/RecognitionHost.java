package com.tencent.authsdk.camera.facetrack.recognition;

import android.content.Context;
import android.os.Handler;

import com.tencent.authsdk.camera.preview.ActionRecognizer;
import com.tencent.authsdk.camera.preview.RecognitionTask;

/**
 * 活体识别宿主
 */
public interface RecognitionHost {
    boolean isRunning();

    Handler getUiHandler();

    ActionRecognizer.ActionRecognizerListener getListener();

    void startTask(RecognitionTask task);

    Context getContext();
}
