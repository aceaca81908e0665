/*
 * Robolectric tests for the album, ListActivity, and the corner editor, AdjustActivity, as reached
 * from the camera screen. openAlbum shoots two pages on DetectActivity, opens the album from its
 * thumb, and keeps the activity and intent in fields. returnToCamera then feeds the album's result
 * back, so it needs openAlbum first. The tests cover the page viewer dialog moving the badge,
 * deletion only after confirmation, the emptied album clearing the camera's controls, and dragging
 * a corner producing a newly corrected file, or a failure toast for a collapsed shape.
 */
package com.zy.doc_correct.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zy.doc_correct.R;
import com.zy.doc_correct.camera.ShadowSceneCamera;
import com.zy.doc_correct.modal.ItemListModal;
import com.zy.doc_correct.modal.ListModal;
import com.zy.doc_correct.views.DocumentCorrectImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    DetectActivity detect;
    Intent albumIntent;

    /**
     * Two pages shot on the camera screen, then the album opened from its thumb.
     */
    ListActivity openAlbum() throws Exception {
        ShadowSceneCamera.setScene(Scenes.page());
        detect = Scenes.startDetect(DetectActivityTest.intent()).get();
        Scenes.capture(detect);
        Scenes.capture(detect);
        detect.album.performClick();
        // The album is started for a result, and its intent is kept both to build ListActivity and
        // to route the result back.
        albumIntent = shadowOf(detect).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ListActivity.class, albumIntent).setup().get();
    }

    /**
     * The album's result, handed back to the camera screen.
     */
    void returnToCamera(ListActivity album) {
        assertTrue(album.isFinishing());
        // receiveResult delivers the album's result code and intent to DetectActivity as
        // onActivityResult would.
        shadowOf(detect).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

    @Test
    public void albumOpensOnLastPageAndViewerMovesBadge() throws Exception {
        ListActivity album = openAlbum();
        assertEquals("2", album.badge.getText().toString());
        // The album opens on the last of two pages, index 1, and the badge shows the 1-based
        // number "2".
        assertEquals(1, album.banner.getCurrentItem());

        // ViewPager2's first child is its RecyclerView. Tapping page 1 opens a dialog whose
        // content holds another ViewPager2, and moving that pager to 0 also moves the album's
        // badge to "1".
        RecyclerView pages = (RecyclerView) album.banner.getChildAt(0);
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewPager2) content.getChildAt(0)).setCurrentItem(0, false);
        assertEquals("1", album.badge.getText().toString());

        // Back closes the album with a result, and the camera screen still counts two pages.
        album.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        returnToCamera(album);
        assertEquals("2", detect.count.getText().toString());
    }

    @Test
    public void viewerOpensOnTappedPageAfterEarlierOneIsDeleted() {
        // Three pages with only file names, handed in through a ListModal extra, so no camera is
        // needed.
        ArrayList<ItemListModal> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pages.add(new ItemListModal());
            pages.get(i).setSkewFilePath("page" + i + ".jpg");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("list", new ListModal(pages));
        ListActivity album = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        // Moving to 1 and back to 0, idling the looper after each move, lets the page-change
        // callbacks run before page 0 is deleted.
        album.banner.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        album.banner.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        answerDelete(album, AlertDialog.BUTTON_POSITIVE);

        ((RecyclerView) album.banner.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(0, ((ViewPager2) content.getChildAt(0)).getCurrentItem());
    }

    /**
     * Checks the confirmation message, presses the given button, then idles the looper so the
     * choice takes effect.
     */
    void answerDelete(ListActivity album, int button) {
        album.findViewById(R.id.button_remove).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您是否确认删除？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteOnlyAfterConfirmAndLastDeletionEmptiesCamera() throws Exception {
        ListActivity album = openAlbum();
        // Cancel keeps both pages. Confirm drops one and sets the badge to "1" while the album
        // stays open. The last deletion closes the album, and the camera then hides its album
        // thumb and Finish button.
        answerDelete(album, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, album.list.size());
        answerDelete(album, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, album.list.size());
        assertEquals("1", album.badge.getText().toString());
        assertFalse(album.isFinishing());
        answerDelete(album, AlertDialog.BUTTON_POSITIVE);
        returnToCamera(album);
        assertEquals(View.GONE, detect.album.getVisibility());
        assertEquals(View.GONE, detect.button_finish.getVisibility());
    }

    @Test
    public void adjustMovesCornerAndAlbumShowsNewPage() throws Exception {
        ListActivity album = openAlbum();
        String oldPage = album.list.get(1).getSkewFilePath();
        // The corner values are copied out because the item in the list may be replaced after the
        // adjustment.
        Point oldCorner = new Point(album.list.get(1).getLeftTop().getX(), album.list.get(1).getLeftTop().getY());
        album.findViewById(R.id.button_edit).performClick();
        Intent adjustIntent = shadowOf(album).getNextStartedActivityForResult().intent;
        AdjustActivity adjust = Robolectric.buildActivity(AdjustActivity.class, adjustIntent).setup().get();
        adjust.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back alone does not close the editor.
        assertFalse(adjust.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // drag the left-top corner 30 px right and down
        DocumentCorrectImageView view = adjust.findViewById(R.id.view_document);
        // The corner is mapped into view pixels, and the touch lands 5 px off it, inside the 48 dp
        // reach. A 30 px move that shifts the corner more than 50 bitmap px means the bitmap is
        // shown at under 0.6 of its size.
        float[] corner = {oldCorner.x, oldCorner.y};
        view.getImageMatrix().mapPoints(corner);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, corner[0] + 5, corner[1] + 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, corner[0] + 30, corner[1] + 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, corner[0] + 30, corner[1] + 30, 0));
        // Index 0 of the returned copies is the left-top corner.
        Point moved = view.getCropPoints()[0];
        assertTrue(moved.x > oldCorner.x + 50 && moved.y > oldCorner.y + 50);

        adjust.findViewById(R.id.button_confirm).performClick();
        // Correction finishes off the main thread, so this polls for up to 200 × 20 ms = 4 s until
        // the editor finishes.
        for (int i = 0; i < 200 && !adjust.isFinishing(); i++) Thread.sleep(20);
        shadowOf(album).receiveResult(adjustIntent, shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
        ItemListModal after = album.list.get(1);
        assertEquals(moved.x, after.getLeftTop().getX());
        // The album takes the moved corner and a new corrected file path.
        assertNotEquals(oldPage, after.getSkewFilePath());

        // corners that enclose nothing can't be straightened: the page stays open for another try
        after.setRightTop(after.getLeftTop());
        after.setRightBottom(after.getLeftTop());
        after.setLeftBottom(after.getLeftTop());
        adjust = Robolectric.buildActivity(AdjustActivity.class, adjustIntent.putExtra("item", after)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowToast.reset();
        adjust.findViewById(R.id.button_confirm).performClick();
        // The toast is posted to the main thread, so each poll also idles the looper.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("矫正失败，请调整后重试", ShadowToast.getTextOfLatestToast());
        // After the failure the editor stays open and confirm is enabled again.
        assertFalse(adjust.isFinishing());
        assertTrue(adjust.canClickButtonConfirm);
    }
}
