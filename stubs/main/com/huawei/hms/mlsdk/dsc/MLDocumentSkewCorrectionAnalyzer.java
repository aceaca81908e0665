// Stand-in for Huawei ML Kit's document skew analyzer (the SDK is not served here): a small working
// replacement that finds a bright page on a darker background and straightens it.
package com.huawei.hms.mlsdk.dsc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;
import java.util.List;

public class MLDocumentSkewCorrectionAnalyzer {
    static final int SUCCESS = 0;
    static final int FAILED = 1;
    // The page must be this much brighter (0..255) than the frame's mean
    private static final int MIN_CONTRAST = 40;
    // Samples per side of the frame
    private static final int GRID = 256;

    /**
     * Finds the page: the pixels clearly brighter than the frame as a whole; its corners are the
     * bright pixels furthest toward each corner of the frame.
     */
    public SparseArray<MLDocumentSkewDetectResult> analyseFrame(MLFrame frame) {
        Bitmap bitmap = frame.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int step = Math.max(1, Math.max(w, h) / GRID);
        int[] row = new int[w];
        int cols = (w + step - 1) / step;
        int rows = (h + step - 1) / step;
        int[] luma = new int[cols * rows];
        long sum = 0;
        int max = 0;
        for (int j = 0; j < rows; j++) {
            bitmap.getPixels(row, 0, w, 0, j * step, w, 1);
            for (int i = 0; i < cols; i++) {
                int c = row[i * step];
                int l = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                luma[j * cols + i] = l;
                sum += l;
                max = Math.max(max, l);
            }
        }
        int mean = (int) (sum / luma.length);
        SparseArray<MLDocumentSkewDetectResult> results = new SparseArray<>();
        Point[] corners = null;
        if (max - mean >= MIN_CONTRAST) {
            int threshold = (mean + max) / 2;
            // left-top, right-top, right-bottom, left-bottom: the largest -x-y, x-y, x+y, y-x
            int[] best = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
            corners = new Point[4];
            for (int j = 0; j < rows; j++) {
                for (int i = 0; i < cols; i++) {
                    if (luma[j * cols + i] < threshold) continue;
                    int x = i * step;
                    int y = j * step;
                    int[] scores = {-x - y, x - y, x + y, y - x};
                    for (int k = 0; k < 4; k++) {
                        if (scores[k] > best[k]) {
                            best[k] = scores[k];
                            corners[k] = new Point(x, y);
                        }
                    }
                }
            }
        }
        results.put(0, corners == null ? new MLDocumentSkewDetectResult(FAILED, null)
                : new MLDocumentSkewDetectResult(SUCCESS, corners));
        return results;
    }

    /**
     * Maps the quadrilateral of the four points (left-top, right-top, right-bottom, left-bottom)
     * onto an upright rectangle as wide as its longer horizontal edge and as high as its longer
     * vertical edge.
     */
    public SparseArray<MLDocumentSkewCorrectionResult> syncDocumentSkewCorrect(MLFrame frame, MLDocumentSkewCorrectionCoordinateInput input) {
        List<Point> p = input.getPoints();
        Bitmap corrected = null;
        if (p != null && p.size() == 4) {
            int w = (int) Math.round(Math.max(distance(p.get(0), p.get(1)), distance(p.get(3), p.get(2))));
            int h = (int) Math.round(Math.max(distance(p.get(0), p.get(3)), distance(p.get(1), p.get(2))));
            float[] src = new float[8];
            for (int i = 0; i < 4; i++) {
                src[i * 2] = p.get(i).x;
                src[i * 2 + 1] = p.get(i).y;
            }
            float[] dst = {0, 0, w, 0, w, h, 0, h};
            Matrix matrix = new Matrix();
            if (w > 0 && h > 0 && matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
                corrected = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                new Canvas(corrected).drawBitmap(frame.getBitmap(), matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            }
        }
        SparseArray<MLDocumentSkewCorrectionResult> results = new SparseArray<>();
        results.put(0, new MLDocumentSkewCorrectionResult(corrected == null ? FAILED : SUCCESS, corrected));
        return results;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    public void stop() throws IOException {
    }
}
