/*
 * Shows a bitmap fit-centred and lets the user drag four corner points, which are held in bitmap
 * pixels. setPoints and getCropPoints copy the points in and out, so the caller and the view never
 * share Point objects. onDraw and onTouchEvent convert between bitmap and view coordinates through
 * the image matrix plus padding. A touch-down picks the nearest corner within 48 dp, each move
 * maps the finger back into bitmap pixels clamped to the drawable's intrinsic size, and any other
 * action ends the drag.
 */
package com.zy.doc_correct.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 调整视图：图片居中适配显示，四个角（左上、右上、右下、左下，位图像素）可用手指拖动
 */
public class DocumentCorrectImageView extends AppCompatImageView {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point[] points;
    //正在拖动的角，-1为无
    private int dragIndex = -1;

    public DocumentCorrectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setColor(Color.GREEN);
        linePaint.setStrokeWidth(4);
        pointPaint.setColor(Color.YELLOW);
    }

    public void setPoints(Point[] points) {
        this.points = copy(points);
        invalidate();
    }

    /**
     * @return 四个角的位图坐标，未设置时为null
     */
    public Point[] getCropPoints() {
        return points == null ? null : copy(points);
    }

    /**
     * Takes exactly the first four entries and makes a new Point for each. Drags then change only
     * the view's own objects, never the caller's.
     */
    private static Point[] copy(Point[] points) {
        Point[] copy = new Point[4];
        for (int i = 0; i < 4; i++) {
            copy[i] = new Point(points[i]);
        }
        return copy;
    }

    /**
     * 位图坐标 => 视图坐标
     */
    private float[] toView(Point point) {
        float[] xy = {point.x, point.y};
        getImageMatrix().mapPoints(xy);
        // The image matrix places the bitmap inside the padded content area, but the canvas seen
        // after super.onDraw is not shifted, so the padding is added by hand.
        xy[0] += getPaddingLeft();
        xy[1] += getPaddingTop();
        return xy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null || getDrawable() == null) return;
        for (int i = 0; i < 4; i++) {
            float[] a = toView(points[i]);
            // The modulo closes the shape: for i = 3 the line runs from corner 3 back to corner 0.
            float[] b = toView(points[(i + 1) % 4]);
            canvas.drawLine(a[0], a[1], b[0], b[1], linePaint);
        }
        for (Point point : points) {
            float[] a = toView(point);
            canvas.drawCircle(a[0], a[1], 20, pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable = getDrawable();
        if (points == null || drawable == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 取触点可及范围内最近的角
                float reach = 48 * getResources().getDisplayMetrics().density;
                // The reach shrinks to each hit's distance, so a later corner wins only if it is
                // at least as close. At density 2 the starting reach is 96 px, and a touch 100 px
                // from every corner picks none.
                dragIndex = -1;
                for (int i = 0; i < 4; i++) {
                    float[] a = toView(points[i]);
                    float d = (float) Math.hypot(a[0] - event.getX(), a[1] - event.getY());
                    if (d <= reach) {
                        reach = d;
                        dragIndex = i;
                    }
                }
                // Returning false on a miss means this view gets no further events of that
                // gesture.
                return dragIndex >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex < 0) return false;
                // 视图坐标 => 位图坐标，并限制在图片内
                Matrix inverse = new Matrix();
                getImageMatrix().invert(inverse);
                float[] xy = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
                inverse.mapPoints(xy);
                // The finger is clamped to 0..intrinsic width before rounding. For example, a
                // finger mapped to x = -12.4 stores 0, and one past the right edge stores the
                // width itself.
                points[dragIndex].x = Math.round(Math.max(0, Math.min(drawable.getIntrinsicWidth(), xy[0])));
                points[dragIndex].y = Math.round(Math.max(0, Math.min(drawable.getIntrinsicHeight(), xy[1])));
                invalidate();
                return true;
            default:
                // Up, cancel and pointer changes all end the drag, so the next move is ignored
                // until a new down finds a corner.
                dragIndex = -1;
                return true;
        }
    }
}
