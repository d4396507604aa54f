package com.tencent.authsdk.b;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AutoFocusManager {

    private static final String TAG = "Tencent-tag";

    private static final long FOCUS_INTERVAL_MS = 2000L;

    private final Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;

    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            focus();
        }
    };

    private final Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            synchronized (AutoFocusManager.this) {
                if (!stopped) {
                    handler.postDelayed(focusRunnable, FOCUS_INTERVAL_MS);
                }
            }
        }
    };

    public AutoFocusManager(Camera camera) {
        this.camera = camera;
        focus();
    }

    private synchronized void focus() {
        if (stopped) {
            return;
        }
        try {
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            Log.w(TAG, "autoFocus failed", e);
        }
    }

    public synchronized void stop() {
        stopped = true;
        handler.removeCallbacks(focusRunnable);
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
            Log.w(TAG, "cancelAutoFocus failed", e);
        }
    }
}
