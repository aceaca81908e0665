// Stand-in for Huawei ML Kit's detection result (the SDK is not served here): code 0 and the four
// corners, or a non-zero code when no document was found.
package com.huawei.hms.mlsdk.dsc;

import android.graphics.Point;

public class MLDocumentSkewDetectResult {
    private final int resultCode;
    private final Point[] corners;

    MLDocumentSkewDetectResult(int resultCode, Point[] corners) {
        this.resultCode = resultCode;
        this.corners = corners;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Point getLeftTopPosition() {
        return corners[0];
    }

    public Point getRightTopPosition() {
        return corners[1];
    }

    public Point getRightBottomPosition() {
        return corners[2];
    }

    public Point getLeftBottomPosition() {
        return corners[3];
    }
}
