// Stand-in for XPopup (not on Maven Central): the builder for the loading, confirm and image
// viewer popups, on plain Android dialogs.
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;

import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.List;

public class XPopup {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnSrcViewUpdateListener {
        void onSrcViewUpdate(ImageViewerPopupView popupView, int position);
    }

    public interface ImageLoader {
        void loadImage(int position, Object uri, ImageView imageView);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingPopupView asLoading(String text) {
            return new LoadingPopupView(context, text);
        }

        /**
         * 确认框：确定调用listener，取消只关闭
         */
        public AlertDialog asConfirm(String title, String content, OnConfirmListener listener) {
            // A plain AlertDialog, unlike XPopup's own confirm popup view; create() leaves it for
            // the caller to show.
            return new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(content)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", (dialog, which) -> listener.onConfirm())
                    .create();
        }

        public ImageViewerPopupView asImageViewer(ImageView srcView, int position, List<Object> urls,
                                                  OnSrcViewUpdateListener listener, ImageLoader loader) {
            // srcView is ignored here, unlike XPopup, which animates the viewer open from it.
            return new ImageViewerPopupView(context, position, urls, listener, loader);
        }
    }
}
