// Stand-in for XPopup's image viewer (XPopup is not on Maven Central): a full-screen dialog that
// pages through the images and reports each page change.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lxj.xpopup.XPopup;

import java.util.List;

/**
 * A plain class here, not a view as XPopup's viewer is, so it cannot be added to a layout or
 * styled as one.
 */
public class ImageViewerPopupView {
    private final Context context;
    private final int position;
    private final List<Object> urls;
    private final XPopup.OnSrcViewUpdateListener listener;
    private final XPopup.ImageLoader loader;
    private int placeholderColor;
    private int bgColor;

    public ImageViewerPopupView(Context context, int position, List<Object> urls,
                                XPopup.OnSrcViewUpdateListener listener, XPopup.ImageLoader loader) {
        this.context = context;
        this.position = position;
        this.urls = urls;
        this.listener = listener;
        this.loader = loader;
    }

    public ImageViewerPopupView setPlaceholderColor(int color) {
        placeholderColor = color;
        return this;
    }

    public ImageViewerPopupView setBgColor(int color) {
        bgColor = color;
        return this;
    }

    /**
     * This stand-in has no save button.
     */
    public ImageViewerPopupView isShowSaveButton(boolean show) {
        return this;
    }

    /**
     * This stand-in does not animate from the source view, so it keeps none.
     */
    public void updateSrcView(ImageView srcView) {
    }

    /**
     * Each call opens a new full-screen Dialog and keeps no handle to it, so nothing here can
     * close it, unlike XPopup's viewer, which offers dismiss().
     */
    public void show() {
        ViewPager2 pager = new ViewPager2(context);
        pager.setBackgroundColor(bgColor);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                imageView.setBackgroundColor(placeholderColor);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
                loader.loadImage(i, urls.get(i), (ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return urls.size();
            }
        });
        pager.setCurrentItem(position, false);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int i) {
                listener.onSrcViewUpdate(ImageViewerPopupView.this, i);
            }
        });
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(pager);
        dialog.show();
    }
}
