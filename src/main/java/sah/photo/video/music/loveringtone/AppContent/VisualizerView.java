/*
 * Draws the latest waveform frame as a white polyline across the view. updateVisualizer stores the
 * frame and invalidates; onDraw maps each 8-bit sample to a height and joins neighbouring samples
 * with line segments. Nothing is drawn until the first frame arrives.
 */
package sah.photo.video.music.loveringtone.AppContent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

class VisualizerView extends View {
    private Paint mForePaint;
    private float[] mPoints;
    private byte[] mBytes;
    private Rect mRect = new Rect();

    private void init() {
        mBytes = null;

        mForePaint = new Paint();
        mForePaint.setStrokeWidth(2f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.WHITE);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null) {
            return;
        }

        // Four floats (x0, y0, x1, y1) per segment; the array is reused and grown only when a
        // frame needs more room.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[4 * mBytes.length];
        }

        mRect.set(0, 0, getWidth(), getHeight());
        for (int i = 0; i < mBytes.length - 1; i++) {
            // x uses integer division before becoming a float, so with a 1000-pixel width and 1024
            // samples each x is 1000*i/1023 rounded down.
            mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
            // Samples are unsigned with 128 as the midpoint; adding 128 within a byte makes them
            // signed, so 128 maps to 0 at mid-height, 255 to 127 near the bottom and 0 to -128 at
            // the top.
            mPoints[i * 4 + 1] = mRect.height() / 2
                    + ((byte) (mBytes[i] + 128)) * (mRect.height() / 2) / 128;
            mPoints[i * 4 + 2] = mRect.width() * (i + 1) / (mBytes.length - 1);
            mPoints[i * 4+ 3] = mRect.height() / 2
                    + ((byte) (mBytes[i + 1] + 128)) * (mRect.height() / 2) / 128;
        }


        // Only this capture's segments: a longer earlier capture leaves its own past them.
        canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mForePaint);

    }
}
