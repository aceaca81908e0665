package com.zy.doc_correct.modal;

import java.io.Serializable;

/**
 * One corner point in bitmap pixels. Serializable because it travels inside ItemListModal.
 */
public class ItemPointModal implements Serializable {
    int x;
    int y;

    public ItemPointModal(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
