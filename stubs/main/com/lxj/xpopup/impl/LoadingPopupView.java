// Stand-in for XPopup's loading popup (XPopup is not on Maven Central): a spinner and a text.
package com.lxj.xpopup.impl;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingPopupView {
    private final Dialog dialog;

    public LoadingPopupView(Context context, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        layout.addView(textView);
        dialog = new Dialog(context);
        // Back press does not close it here, unlike XPopup's popups by default.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
