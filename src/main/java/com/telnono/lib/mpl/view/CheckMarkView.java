/*
 * View that reveals a centered check-mark bitmap from left to right. startAnimation waits 500 ms
 * before calling reset. scheduleFrame then advances progress by step every 10 ms until it reaches
 * 1, and after that posts onFinished. onDraw paints white over the part right of progress times
 * the width.
 */
package com.telnono.lib.mpl.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BankDrawables;

public class CheckMarkView extends View {
    public Handler handler = new Handler();
    public float progress = 0.0f;
    public float step = 0.0f;
    public android.graphics.Paint paint;
    public Runnable onFinished;
    public Bitmap checkBitmap;

    public CheckMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        checkBitmap = BitmapFactory.decodeResource(getResources(), BankDrawables.CHECK_MARK);
        paint = new Paint();
    }

    public final void reset() {
        progress = 0;

        int width = (int) (this.getWidth() / Resources.getSystem().getDisplayMetrics().density);
        // The step covers 5 dp per frame. A 200 dp view gives 0.025, which is 40 frames or about
        // 400 ms. A width under 1 dp gives 0, and the step becomes infinite, so the animation ends
        // after one frame.
        step = 5f / width;

        scheduleFrame();
    }


    public final void startAnimation(Runnable onFinished) {

        this.onFinished = onFinished;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                reset();

            }
        }, 500);
    }



    public final void scheduleFrame() {
        // progress can overshoot 1, for example 0.975 plus 0.05. The cover rectangle then starts
        // at or past the right edge, so the whole mark shows.
        if (progress >= 1) {
            if (onFinished != null) {
                handler.post(onFinished);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    progress += step;

                    scheduleFrame();

                }
            }, 10);
        }
    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x = (canvas.getWidth() - checkBitmap.getWidth()) / 2;
        int y = (canvas.getHeight() - checkBitmap.getHeight()) / 2;

        canvas.drawBitmap(checkBitmap, x, y, paint);

        // white cover over the part of the mark not revealed yet
        paint.setColor(Color.WHITE);
        canvas.drawRect((int) (progress * (float) canvas.getWidth()), 0, canvas.getWidth(), canvas.getHeight(), paint);

    }
}
