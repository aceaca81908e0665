/*
 * Robolectric tests that drive DetectActivity through the Scenes helpers and ShadowSceneCamera,
 * which serves whatever scene bitmap was set statically. The tests check that preview frames draw
 * or clear the outline on surface_detect and that the shutter adds corrected pages to list. They
 * also check that rejected corners raise toasts and keep the shutter usable, that intent options
 * choose sizes, orientation and a count limit, and that taps and pinches on surface_frame focus
 * and zoom. The tests read package fields such as camera, list, pointBundle and canTakePicture
 * directly, which needs this package.
 */
package com.zy.doc_correct.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.zy.doc_correct.DocumentCorrect;
import com.zy.doc_correct.R;
import com.zy.doc_correct.camera.ShadowSceneCamera;
import com.zy.doc_correct.modal.ItemListModal;
import com.zy.doc_correct.modal.ItemPointModal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetectActivityTest {

    /**
     * The same intent is the starting point for ListActivityTest's camera screen.
     */
    static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), DetectActivity.class);
    }

    /**
     * Renders the view into a bitmap of its own size and counts pixels exactly equal to opaque
     * green. Anti-aliased edge pixels of other shades are not counted, so a visible outline is one
     * with many solid stroke pixels.
     */
    static int greenPixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == Color.GREEN) count++;
        return count;
    }

    @Test
    public void previewFrameDrawsOutlineAndPlainFrameClearsIt() {
        ShadowSceneCamera.setScene(Scenes.page());
        DetectActivity activity = Scenes.startDetect(intent().putExtra("recognizeMillisecond", 0)).get();
        ShadowSceneCamera camera = Shadow.extract(activity.camera);
        camera.deliverPreviewFrame();
        // the frame is analysed off the UI thread, which draws the outline afterwards
        assertEquals(0, greenPixels(activity.surface_detect));
        Scenes.awaitFrame(activity);
        assertTrue(greenPixels(activity.surface_detect) > 100);
        ShadowSceneCamera.setScene(Scenes.plain());
        camera.deliverPreviewFrame();
        Scenes.awaitFrame(activity);
        // A uniform grey frame finds no document, and the earlier outline is removed rather than
        // kept.
        assertEquals(0, greenPixels(activity.surface_detect));

        // back from another screen, the surface comes again: the camera is opened anew
        Camera first = activity.camera;
        // Destroying and then recreating the surface must release the old camera and start a new
        // previewing one.
        Scenes.surfaceCallbacks(activity, false);
        Scenes.surfaceCallbacks(activity, true);
        assertTrue(shadowOf(first).isReleased());
        assertTrue(shadowOf(activity.camera).isPreviewing());
    }

    @Test
    public void shutterAddsUprightCorrectedPage() throws Exception {
        ShadowSceneCamera.setScene(Scenes.page());
        DetectActivity activity = Scenes.startDetect(intent()).get();
        Scenes.capture(activity);
        assertEquals(1, activity.list.size());
        assertEquals("1", activity.count.getText().toString());
        assertEquals(View.VISIBLE, activity.album.getVisibility());
        // The 284x502 page of the scene, photographed at twice its size
        Bitmap page = BitmapFactory.decodeFile(activity.list.get(0).getSkewFilePath());
        assertEquals(569, page.getWidth(), 20);
        assertEquals(1005, page.getHeight(), 20);
        // its line of text stays near the top, upright
        assertTrue(Color.red(page.getPixel(280, 272)) < 80);
        assertTrue(Color.red(page.getPixel(280, 700)) > 200);
    }

    @Test
    public void captureRefusesNoDocumentAndCornersOutOfRange() throws Exception {
        ShadowSceneCamera.setScene(Scenes.plain());
        DetectActivity activity = Scenes.startDetect(intent()).get();
        Scenes.capture(activity);
        assertEquals("没有识别到实物", ShadowToast.getTextOfLatestToast());

        ItemListModal corners = new ItemListModal();
        corners.setLeftTop(new ItemPointModal(10, 10));
        corners.setRightTop(new ItemPointModal(800, 10));
        corners.setRightBottom(new ItemPointModal(700, 1200));
        corners.setLeftBottom(new ItemPointModal(10, 1200));
        // Corners are written into pointBundle directly, so the shutter works on these points
        // instead of a detected outline.
        activity.pointBundle = corners;
        Scenes.capture(activity);
        assertEquals("识别区域超出范围，请调整后重试", ShadowToast.getTextOfLatestToast());

        // corners that enclose nothing can't be straightened
        corners.setRightTop(new ItemPointModal(10, 10));
        corners.setRightBottom(new ItemPointModal(10, 10));
        corners.setLeftBottom(new ItemPointModal(10, 10));
        activity.pointBundle = corners;
        Scenes.capture(activity);
        assertEquals("矫正失败，请调整后重试", ShadowToast.getTextOfLatestToast());
        // Neither refusal adds a page, and canTakePicture is true again, so the shutter is not
        // left locked after a failure.
        assertEquals(0, activity.list.size());
        assertTrue(activity.canTakePicture);
    }

    @Test
    public void optionsPickSizesAndMaxCountHoldsFinish() throws Exception {
        DetectActivity activity = Scenes.startDetect(intent().putExtra("previewPx", "480").putExtra("picturePx", "720")).get();
        // The asserted mapping is that previewPx "480" yields a 640-wide preview and picturePx
        // "720" a 1280-wide picture.
        assertEquals(640, activity.camera.getParameters().getPreviewSize().width);
        assertEquals(1280, activity.camera.getParameters().getPictureSize().width);

        // screenId 1 turns the portrait screen to landscape before building it
        ActivityController<DetectActivity> turned = Robolectric.buildActivity(DetectActivity.class, intent().putExtra("screenId", 1));
        // Portrait is requested before create, as startDetect does, so the landscape value can
        // only come from create acting on screenId 1.
        turned.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, turned.create().get().getRequestedOrientation());

        activity = Scenes.startDetect(intent().putExtra("previewPx", "8k")).get();
        assertEquals("无法匹配预览8k", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Tearing down the surface of an activity that finished during setup must throw nothing,
        // or the test fails.
        Scenes.surfaceCallbacks(activity, false);

        ShadowSceneCamera.setScene(Scenes.page());
        activity = Scenes.startDetect(intent().putExtra("maxCount", 1)).get();
        Scenes.capture(activity);
        Scenes.capture(activity);
        // The callback is replaced only after both shots, and it throws if Finish ever delivers
        // the two pages past maxCount 1.
        DocumentCorrect.callback = uris -> {
            throw new AssertionError("no callback over maxCount");
        };
        activity.findViewById(R.id.button_finish).performClick();
        assertEquals("最大数量为1，请删减后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Builds a two-pointer event with both pointers at y = 0, pointer 0 at x = 100 and pointer 1
     * at x = 100 + spread, so the finger distance equals spread.
     */
    static MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        properties[1].id = 1;
        coords[0].x = 100;
        coords[1].x = 100 + spread;
        // Down and event time 0, two pointers, then meta and button state 0, x and y precision 1,
        // and device, edge flags, source and flags all 0.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void tapFocusesAndPinchZooms() {
        DetectActivity activity = Scenes.startDetect(intent()).get();
        ShadowSceneCamera camera = Shadow.extract(activity.camera);
        // The periodic focus timer and any running focus are stopped first, so the request checked
        // next comes from the tap.
        activity.autoFocusTimer.cancel();
        activity.camera.cancelAutoFocus();
        activity.surface_frame.performClick();
        assertTrue(camera.hasRequestedAutoFocus());

        // The action carries pointer index 1 in its index bits, which starts a pinch at spread
        // 100. Moving to 160 gives zoom 3 and moving to 500 gives zoom 10.
        activity.surface_frame.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        activity.surface_frame.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 160));
        assertEquals(3, activity.camera.getParameters().getZoom());
        activity.surface_frame.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 500));
        assertEquals(10, activity.camera.getParameters().getZoom());
    }
}
