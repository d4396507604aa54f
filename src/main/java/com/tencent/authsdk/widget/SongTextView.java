package com.tencent.authsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.authsdk.util.ResUtil;

public class SongTextView extends TextView {

    public interface SongTextCallback {
        void onFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SongTextView(Context context) {
        super(context);
    }

    public SongTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation(int delay, final int charInterval, final int hold,
                               final SongTextCallback callback) {
        cancelAnimation();
        final String text = getText() == null ? "" : getText().toString();
        final int color = getHighlightColorRes();
        handler.postDelayed(new Runnable() {
            private int revealed = 0;

            @Override
            public void run() {
                if (revealed < text.length()) {
                    revealed++;
                    SpannableString span = new SpannableString(text);
                    span.setSpan(new ForegroundColorSpan(color), 0, revealed,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setText(span);
                    if (revealed < text.length()) {
                        handler.postDelayed(this, charInterval);
                        return;
                    }
                }
                // 全部显示完，停留 hold 毫秒后回调
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                }, hold);
            }
        }, delay);
    }

    public void cancelAnimation() {
        handler.removeCallbacksAndMessages(null);
    }

    private int getHighlightColorRes() {
        int id = ResUtil.getResId(getContext(), "color", "sdk_red");
        return id != 0 ? getResources().getColor(id) : Color.RED;
    }
}
