/*
 * Tests DocCorrectModule.detect as a host would call it, collecting every callback payload in
 * results. With no callback nothing starts. With camera permission it opens DetectActivity with
 * typed extras, and Finish returns the page paths. Without permission it asks through utilcodex's
 * UtilsTransActivity, and the tests answer that request three ways: granted, denied for good
 * (toast, then app settings) and plain denial (nothing). The shadow's started-activity queue is
 * how every outcome is read, so each test empties or checks it in order.
 */
package com.zy.doc_correct.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.UtilsFileProvider;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.zy.doc_correct.DocCorrectModule;
import com.zy.doc_correct.R;
import com.zy.doc_correct.camera.ShadowSceneCamera;
import com.zy.doc_correct.modal.ItemListModal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocCorrectModuleTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<Object> results = new ArrayList<>();

    @Before
    public void host() {
        // As the process starts: utilcodex's provider initialises it
        Robolectric.setupContentProvider(UtilsFileProvider.class);
        Robolectric.buildActivity(Activity.class).setup();
    }

    Intent detect(String params) {
        // Returns the activity detect started, or null when it started none.
        new DocCorrectModule().detect(JSONObject.parseObject(params), results::add);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void grantedOpensDetectWithTypedOptionsAndFinishReturnsPathsInOrder() throws Exception {
        // Even without permission, a null callback starts nothing, not even the permission screen
        // that detect("{}") opens in answer.
        new DocCorrectModule().detect(new JSONObject(), null);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // cameraId given as 1.5 and screenId given as a string are not forwarded, while the int,
        // string and boolean options arrive as extras of the same types.
        Intent intent = detect("{\"cameraId\":1.5,\"screenId\":\"1\",\"maxCount\":2,\"previewPx\":\"720\",\"shutterSound\":false}");
        assertEquals(DetectActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("cameraId"));
        assertFalse(intent.hasExtra("screenId"));
        assertEquals(2, intent.getIntExtra("maxCount", 0));
        assertEquals("720", intent.getStringExtra("previewPx"));
        assertFalse(intent.getBooleanExtra("shutterSound", true));

        ShadowSceneCamera.setScene(Scenes.page());
        DetectActivity activity = Scenes.startDetect(intent).get();
        Scenes.capture(activity);
        Scenes.capture(activity);
        activity.findViewById(R.id.button_finish).performClick();
        List<String> paths = new ArrayList<>();
        for (ItemListModal item : activity.list) paths.add(item.getSkewFilePath());
        assertEquals(2, paths.size());
        // The payload has code "success" and data holding the skew paths in the album's list
        // order. It is the first and only payload here.
        assertEquals("{\"code\":\"success\",\"data\":" + JSONObject.toJSONString(paths) + "}", JSONObject.toJSONString(results.get(0)));
    }

    /**
     * Asks through utilcodex's screen and answers it.
     */
    Intent answer(boolean allow) {
        Intent ask = detect("{}");
        assertEquals(UtilsTransActivity.class.getName(), ask.getComponent().getClassName());
        UtilsTransActivity screen = Robolectric.buildActivity(UtilsTransActivity.class, ask).setup().get();
        // The request code read from the screen is needed to answer the same request.
        int code = shadowOf(screen).getLastRequestedPermission().requestCode;
        // Clearing the queue first means anything returned afterwards was started by the answer
        // itself.
        shadowOf(app).clearNextStartedActivities();
        if (allow) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // 0 and -1 are PackageManager's granted and denied values. Granting in the shadow
        // beforehand makes the permission check that follows agree with the answer.
        screen.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{allow ? 0 : -1});
        // Idling 1000 ms lets any delayed work posted by the answer run before the queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void permissionGrantOpensDetect() {
        assertEquals(DetectActivity.class.getName(), answer(true).getComponent().getClassName());
    }

    @Test
    public void permissionDeniedForeverToastsThenOpensSettings() {
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName()));
        // Registering a resolver entry lets the settings intent resolve, so its launch can be
        // observed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, new ResolveInfo());
        assertNull(answer(false));
        assertEquals("请先在 授权->相机->允许，才能使用", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The settings page appears only after a further 500 ms, after the toast.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void plainDenialDoesNothing() {
        // With the rationale flag set, the denial counts as plain rather than permanent, so
        // neither a toast nor a settings page follows, even after 2 seconds.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertNull(answer(false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }
}
