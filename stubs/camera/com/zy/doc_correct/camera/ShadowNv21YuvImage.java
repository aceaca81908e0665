// Stand-in for the phone's native JPEG encoder of YuvImage under Robolectric: encodes the NV21
// data for real.
package com.zy.doc_correct.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowNv21YuvImage {
    @RealObject
    private YuvImage real;

    /**
     * Always decodes the data as NV21 with rows packed at the width, ignoring the image's format
     * and strides, unlike Android, which also encodes YUY2 and honours strides.
     */
    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] nv21 = real.getYuvData();
        int w = real.getWidth();
        int h = real.getHeight();
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int uv = w * h + (y / 2) * w + (x & ~1);
                int luma = nv21[y * w + x] & 0xff;
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                argb[y * w + x] = Color.rgb(ShadowSceneCamera.clamp(luma + 1402 * v / 1000),
                        ShadowSceneCamera.clamp(luma - (344 * u + 714 * v) / 1000),
                        ShadowSceneCamera.clamp(luma + 1772 * u / 1000));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        bitmap = Bitmap.createBitmap(bitmap, rectangle.left, rectangle.top, rectangle.width(), rectangle.height());
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
