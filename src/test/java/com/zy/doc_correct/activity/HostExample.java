package com.zy.doc_correct.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.UtilsFileProvider;
import com.zy.doc_correct.DocCorrectModule;
import com.zy.doc_correct.R;
import com.zy.doc_correct.camera.ShadowSceneCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example, which plays the uni-app host: a host page on top calls detect with the params
 * given, the user allows the camera, shoots each photo given (the camera stand-in shows it) and
 * taps Finish; the JSON that the callback receives is printed and the pages copied to
 * target/example/.
 * mvn test -Dtest=HostExample -Dphotos=a.jpg,b.jpg -Dparams='{"maxCount":3}'
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(UtilsFileProvider.class);
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        List<Object> results = new ArrayList<>();
        new DocCorrectModule().detect(JSONObject.parseObject(System.getProperty("params", "{}")), results::add);
        DetectActivity activity = Scenes.startDetect(shadowOf(app).getNextStartedActivity()).get();
        for (String photo : System.getProperty("photos", "").split(",")) {
            if (photo.isEmpty()) continue;
            ShadowSceneCamera.setScene(BitmapFactory.decodeFile(photo));
            Scenes.capture(activity);
            if (ShadowToast.getLatestToast() != null) System.out.println(photo + ": " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        activity.findViewById(R.id.button_finish).performClick();
        if (ShadowToast.getLatestToast() != null) System.out.println(ShadowToast.getTextOfLatestToast());
        for (Object result : results) {
            System.out.println(JSONObject.toJSONString(result));
            File out = new File("target/example");
            out.mkdirs();
            for (Object path : ((JSONObject) result).getJSONArray("data")) {
                File page = new File((String) path);
                Files.copy(page.toPath(), new File(out, page.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
