/*
 * Wraps the item list so the whole list travels as a single Serializable extra; the constructor
 * keeps the given reference rather than copying it.
 */
package com.zy.doc_correct.modal;

import java.io.Serializable;
import java.util.ArrayList;

public class ListModal implements Serializable {
    private ArrayList<ItemListModal> list;

    public ListModal(ArrayList<ItemListModal> list) {
        this.list = list;
    }

    public ArrayList<ItemListModal> getList() {
        return list;
    }

    public void setList(ArrayList<ItemListModal> list) {
        this.list = list;
    }
}
