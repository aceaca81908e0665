// Stand-in for the phone's back camera (a device) under Robolectric: it photographs and previews a
// scene picture that a test or the example sets, as a camera held upright delivers it.
package com.zy.doc_correct.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {
    // 16:9 and 4:3 sizes of a common phone, largest first
    private static final String SIZES = "1920x1080,1280x720,640x360,1600x1200,640x480";
    private static Bitmap scene;
    private boolean phoneParameters;

    public static void setScene(Bitmap bitmap) {
        scene = bitmap;
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (!phoneParameters) {
            phoneParameters = true;
            parameters.set("preview-size-values", SIZES);
            parameters.set("picture-size-values", SIZES);
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", "10");
            parameters.set("zoom", "0");
        }
        return parameters;
    }

    /**
     * The jpeg callback receives the scene at the picture size.
     */
    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sensorImage(size).compress(Bitmap.CompressFormat.JPEG, 95, out);
        super.takePicture(shutter, raw, (empty, camera) -> jpeg.onPictureTaken(out.toByteArray(), camera));
    }

    /**
     * Hands the preview callback one NV21 frame of the scene at the preview size.
     */
    public void deliverPreviewFrame() {
        Camera.Size size = getParameters().getPreviewSize();
        Bitmap bitmap = sensorImage(size);
        int w = size.width;
        int h = size.height;
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                nv21[y * w + x] = (byte) clamp((299 * r + 587 * g + 114 * b) / 1000);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = w * h + (y / 2) * w + x;
                    nv21[uv] = (byte) clamp((500 * r - 419 * g - 81 * b) / 1000 + 128);
                    nv21[uv + 1] = (byte) clamp((-169 * r - 331 * g + 500 * b) / 1000 + 128);
                }
            }
        }
        invokePreviewCallback(nv21);
    }

    static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /**
     * The upright scene turned a quarter against the clock, as the sensor of an upright phone
     * sees it.
     */
    private static Bitmap sensorImage(Camera.Size size) {
        Bitmap upright = Bitmap.createScaledBitmap(scene, size.height, size.width, true);
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        return Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), matrix, true);
    }
}
