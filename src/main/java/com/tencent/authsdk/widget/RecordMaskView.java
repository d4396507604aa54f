package com.tencent.authsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.authsdk.util.ResUtil;

public class RecordMaskView extends View {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF oval = new RectF();
    private int frameColor = Color.WHITE;

    public RecordMaskView(Context context) {
        super(context);
        init();
    }

    public RecordMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setMode(int mode) {
        String name;
        switch (mode) {
            case 2:
                name = "sdk_red";
                break;
            case 3:
                name = "sdk_blue_tips_color";
                break;
            default:
                // 0, 1
                name = "sdk_white";
                break;
        }
        int id = ResUtil.getResId(getContext(), "color", name);
        if (id != 0) {
            frameColor = getResources().getColor(id);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // 椭圆：宽为视图宽的 70%，高为宽的 1.25 倍，略高于中心
        float ow = w * 0.7f;
        float oh = ow * 1.25f;
        float cx = w / 2f;
        float cy = h / 2f - h * 0.05f;
        oval.set(cx - ow / 2, cy - oh / 2, cx + ow / 2, cy + oh / 2);

        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, w, h, Path.Direction.CW);
        path.addOval(oval, Path.Direction.CW);
        canvas.drawPath(path, maskPaint);

        framePaint.setColor(frameColor);
        canvas.drawOval(oval, framePaint);
    }
}
