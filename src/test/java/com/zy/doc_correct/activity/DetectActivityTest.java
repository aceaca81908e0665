package com.zy.doc_correct.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zy.doc_correct.R;
import com.zy.doc_correct.camera.ShadowSceneCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetectActivityTest {

    @Test
    public void shutterAddsUprightCorrectedPage() throws Exception {
        ShadowSceneCamera.setScene(Scenes.page());
        DetectActivity activity = Scenes.startDetect(new Intent(RuntimeEnvironment.getApplication(), DetectActivity.class)).get();
        Scenes.capture(activity);
        assertEquals(1, activity.list.size());
        Bitmap page = BitmapFactory.decodeFile(activity.list.get(0).getSkewFilePath());
        System.out.println(page.getWidth() + "x" + page.getHeight());
        assertTrue(page.getHeight() > page.getWidth());
    }
}
