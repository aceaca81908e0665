/*
 * Holds one page as four corner points plus two image paths, and travels between screens as a
 * Serializable intent extra. The whole object goes to the edit screen and comes back from it,
 * while the pager reads only skewFilePath for display.
 */
package com.zy.doc_correct.modal;

import java.io.Serializable;

public class ItemListModal implements Serializable {
    /**
     * Any corner that is set must itself be serializable, or putting this object into an extra
     * fails.
     */
    ItemPointModal leftTop;
    ItemPointModal rightTop;
    ItemPointModal rightBottom;
    ItemPointModal leftBottom;
    String filePath;
    String skewFilePath;

    public ItemPointModal getLeftTop() {
        return leftTop;
    }

    public void setLeftTop(ItemPointModal leftTop) {
        this.leftTop = leftTop;
    }

    public ItemPointModal getRightTop() {
        return rightTop;
    }

    public void setRightTop(ItemPointModal rightTop) {
        this.rightTop = rightTop;
    }

    public ItemPointModal getRightBottom() {
        return rightBottom;
    }

    public void setRightBottom(ItemPointModal rightBottom) {
        this.rightBottom = rightBottom;
    }

    public ItemPointModal getLeftBottom() {
        return leftBottom;
    }

    public void setLeftBottom(ItemPointModal leftBottom) {
        this.leftBottom = leftBottom;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSkewFilePath() {
        return skewFilePath;
    }

    public void setSkewFilePath(String skewFilePath) {
        this.skewFilePath = skewFilePath;
    }
}
