package com.tencent.authsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class GifView extends View {

    private Movie movie;
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                // ignore
            }
        }
        movieStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        long now = android.os.SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration();
        if (duration <= 0) {
            duration = 1000;
        }
        movie.setTime((int) ((now - movieStart) % duration));

        int mw = movie.width();
        int mh = movie.height();
        canvas.save();
        if (mw > 0 && mh > 0) {
            canvas.scale((float) getWidth() / mw, (float) getHeight() / mh);
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();

        if (getVisibility() == View.VISIBLE) {
            invalidate();
        }
    }
}
