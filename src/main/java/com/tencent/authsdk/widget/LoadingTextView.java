package com.tencent.authsdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class LoadingTextView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence baseText = "";
    private long interval;
    private int dots;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() != View.VISIBLE) {
                return;
            }
            dots = (dots + 1) % 4;
            StringBuilder sb = new StringBuilder();
            sb.append(baseText);
            for (int i = 0; i < dots; i++) {
                sb.append('.');
            }
            setText(sb.toString());
            handler.postDelayed(this, interval);
        }
    };

    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading(long delay, long interval) {
        handler.removeCallbacks(tick);
        CharSequence text = getText();
        baseText = text == null ? "" : text;
        this.interval = interval;
        dots = 0;
        handler.postDelayed(tick, delay);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
