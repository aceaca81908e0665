/*
 * Draws a closed, anti-aliased green outline through the points it is given, in this view's
 * pixels, over the camera preview. setPoints and reset only swap the array and call
 * postInvalidate, so a worker thread may call them, and onDraw draws nothing while the array is
 * null.
 */
package com.zy.doc_correct.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * 预览上层：绘制检测到的文档四边形（左上、右上、右下、左下，本视图像素）
 */
public class DetectView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point[] points;

    public DetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    /**
     * The array is kept by reference, not copied, so the caller should hand over a fresh array for
     * each frame.
     */
    public void setPoints(Point[] points) {
        this.points = points;
        postInvalidate();
    }

    public void reset() {
        points = null;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null) return;
        Path path = new Path();
        // The path starts at the first point and lineTo adds the rest in array order; close then
        // joins the last point back to the first.
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
