package com.zy.doc_correct.activity;

import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zy.doc_correct.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures that the tests photograph, and the camera screen started as the phone would.
 */
public class Scenes {
    // The page's corners in the 540x960 scene: left-top, right-top, right-bottom, left-bottom
    public static final float[] PAGE = {150, 200, 430, 250, 380, 750, 100, 700};

    /**
     * A light page, tilted, with dark lines of text, on a dark table.
     */
    public static Bitmap page() {
        Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Path path = new Path();
        path.moveTo(PAGE[0], PAGE[1]);
        for (int i = 2; i < 8; i += 2) path.lineTo(PAGE[i], PAGE[i + 1]);
        path.close();
        Paint paint = new Paint();
        paint.setColor(Color.rgb(245, 245, 240));
        canvas.drawPath(path, paint);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(8);
        canvas.drawLine(200, 350, 350, 375, paint);
        return bitmap;
    }

    public static Bitmap plain() {
        Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    /**
     * Starts DetectActivity in portrait, as its manifest asks, and creates its preview surface.
     */
    public static ActivityController<DetectActivity> startDetect(Intent intent) {
        ActivityController<DetectActivity> controller = Robolectric.buildActivity(DetectActivity.class, intent);
        controller.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        controller.setup();
        surfaceCallbacks(controller.get(), true);
        return controller;
    }

    /**
     * The preview surface comes (created) or goes, as when the screen shows or hides.
     */
    public static void surfaceCallbacks(DetectActivity activity, boolean created) {
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) callback.surfaceCreated(holder);
            else callback.surfaceDestroyed(holder);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the preview frame being analysed, then runs what it hands to the UI thread.
     */
    public static void awaitFrame(DetectActivity activity) {
        try {
            activity.detectThread.join(4000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Taps the shutter and waits for the page or a new toast.
     */
    public static void capture(DetectActivity activity) throws InterruptedException {
        int before = activity.list.size();
        ShadowToast.reset();
        activity.findViewById(R.id.button_confirm).performClick();
        for (int i = 0; i < 200 && activity.list.size() == before && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        // a second passes before the next shot (Robolectric's clock stands still otherwise)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
