/*
 * Shows a swipeable pager of page images handed in as a serialized list, and lets the user open
 * the current page for editing, delete it after a confirmation, or enlarge it in a full-screen
 * viewer. The activity and its adapter hold the same ArrayList, so each change made here shows in
 * the pager once the matching notify call runs. currentIndex is the shared cursor: page swipes,
 * viewer swipes, edit launches and deletions all read or move it, and changeCurrentIndex keeps the
 * badge and pager in step with it. The back key, the back control and deleting the last page all
 * leave through goBack, which returns the list with the album result code.
 */
package com.zy.doc_correct.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.zy.doc_correct.R;
import com.zy.doc_correct.modal.ItemListModal;
import com.zy.doc_correct.modal.ListModal;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListActivity extends AppCompatActivity {
    TextView badge;
    ViewPager2 banner;
    LinearLayout go_back;
    LinearLayout button_edit;
    LinearLayout button_remove;

    ActivityResultLauncher<Intent> adjustFinishResultLauncher;

    /**
     * Zero-based position of the shown page; onCreate sets it to the last item, and it becomes -1
     * once every item is deleted.
     */
    int currentIndex = 0;

    /**
     * onCreate replaces this with the list from the intent, and the adapter gets the same
     * reference, so the adapter shows whatever is changed here.
     */
    ArrayList<ItemListModal> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // A missing extra reads as 0, which asks for portrait; 1 asks for landscape. The value is
        // also passed on to the edit screen.
        int screenId = getIntent().getIntExtra("screenId", 0);
        // Change orientation first; the activity is recreated and builds its UI then
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenId == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && screenId == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setContentView(R.layout.activity_list);
            // The caller must put a ListModal under "list"; without it data is null and getList
            // cannot run.
            ListModal data = (ListModal) getIntent().getSerializableExtra("list");
            list = data.getList();
            banner = findViewById(R.id.banner);
            BannerAdapter adapter = new BannerAdapter(this, list);
            banner.setAdapter(adapter);
            badge = findViewById(R.id.badge);
            go_back = findViewById(R.id.go_back);
            go_back.setOnClickListener(v -> goBack());
            button_edit = findViewById(R.id.button_edit);
            button_edit.setOnClickListener(v -> {
                Intent intent = new Intent(ListActivity.this, AdjustActivity.class);
                intent.putExtra("item", list.get(currentIndex));
                intent.putExtra("index", currentIndex);
                intent.putExtra("screenId", screenId);
                // The launcher is registered further down in this same onCreate, before any click
                // can reach this listener.
                adjustFinishResultLauncher.launch(intent);
            });
            // AndroidX needs this registration during creation, before the activity is started.
            adjustFinishResultLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // ADJUST_CODE carries the edited item and its index; it replaces that
                        // slot in place.
                        if (result.getResultCode() == DetectActivity.ADJUST_CODE) {
                            Intent resultData = result.getData();
                            // A missing index reads as 0, so the first page would be replaced.
                            int index = resultData.getIntExtra("index", 0);
                            ItemListModal item = (ItemListModal) resultData.getSerializableExtra("item");
                            list.set(index, item);
                            adapter.notifyItemChanged(index);
                        }
                    }
            );

            button_remove = findViewById(R.id.button_remove);
            // The deletion below runs only when the user confirms the dialog.
            button_remove.setOnClickListener(view -> new XPopup.Builder(this).asConfirm("提示", "您是否确认删除？", () -> {
                list.remove(currentIndex);
                adapter.notifyItemRemoved(currentIndex);
                int size = list.size();
                // Clamps the cursor after removing from the end, e.g. 3 items with index 2 deleted
                // leaves size 2 and index 1; deleting the only item leaves index -1.
                if (currentIndex > size - 1) {
                    currentIndex = size - 1;
                }
                if (size == 0) {
                    goBack();
                }
            }).show());

            // Starts on the last page, e.g. 4 items gives index 3 and badge "4"; an empty list
            // gives -1 and badge "0".
            currentIndex = list.size() - 1;
            changeCurrentIndex();

            // Registered after the first changeCurrentIndex; each later page selection moves the
            // cursor and refreshes the badge.
            banner.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    currentIndex = position;
                    changeCurrentIndex();
                }
            });
        }
    }

    void goBack() {
        Intent intent = new Intent();
        // Wraps the shared list, so the result carries its current contents.
        ListModal data = new ListModal(list);
        intent.putExtra("list", data);
        // ALBUM_CODE always returns the whole list, including edits and removals made here.
        setResult(DetectActivity.ALBUM_CODE, intent);
        finish();
    }

    void changeCurrentIndex() {
        // The badge is one-based: index 0 shows "1".
        badge.setText(String.valueOf(currentIndex + 1));
        banner.setCurrentItem(currentIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key makes sure the result is set before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds the shared list to pager pages; it keeps the activity itself so the image viewer can
     * move the activity's cursor.
     */
    static class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
        ArrayList<ItemListModal> list;
        ListActivity context;

        public BannerAdapter(ListActivity context, ArrayList<ItemListModal> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Swaps the backing list without notifying, so the pager redraws only after a notify call.
         */
        public void setList(ArrayList<ItemListModal> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_banner, parent, false);
            return new BannerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
            String src = list.get(position).getSkewFilePath();
            // fitCenter scales the image to fit inside the thumbnail while keeping its aspect
            // ratio.
            Glide.with(context).load(src).fitCenter().into(holder.thumb);
            holder.itemView.setOnClickListener(v -> {
                // The viewer pages through every item's skewFilePath, starting at the page's
                // position now, which moves when an earlier page is deleted.
                List<Object> thumbs = new ArrayList<>();
                for (ItemListModal item : list) {
                    thumbs.add(item.getSkewFilePath());
                }
                new XPopup.Builder(context)
                        .asImageViewer(holder.thumb, holder.getBindingAdapterPosition(), thumbs,
                                (popupView, viewerPosition) -> {
                                    // Points the viewer's close animation at this thumbnail, then
                                    // syncs the activity cursor, badge and pager to the page shown
                                    // in the viewer.
                                    popupView.updateSrcView(holder.thumb);
                                    context.currentIndex = viewerPosition;
                                    context.changeCurrentIndex();
                                },
                                new SmartGlideImageLoader())
                        .setPlaceholderColor(Color.BLACK)
                        .setBgColor(Color.BLACK)
                        .isShowSaveButton(false)
                        .show();
            });
        }

        @Override
        public int getItemCount() {
            // Tracks the shared list, so a removal counts here as soon as the activity makes it.
            return list.size();
        }

        static class BannerViewHolder extends RecyclerView.ViewHolder {
            ImageView thumb;

            public BannerViewHolder(View itemView) {
                super(itemView);
                // The thumbnail view is looked up once per holder and reused on each rebind.
                thumb = itemView.findViewById(R.id.thumb);
            }
        }
    }
}
