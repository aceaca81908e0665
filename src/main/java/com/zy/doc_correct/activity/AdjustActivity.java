/*
 * Lets the user drag the four detected corners of one page, then straightens it. The Intent
 * supplies an ItemListModal and its index; the page file is decoded into one bitmap and ML frame,
 * and shown with the saved corners. Confirm runs the correction on a worker thread. On success the
 * item gets the new corners and the corrected file path and is returned with its index under
 * DetectActivity.ADJUST_CODE; on failure a toast invites another try. Cancel and back finish
 * without a result, and both buttons and back do nothing for the first 500 ms.
 */
package com.zy.doc_correct.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzer;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzerFactory;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzerSetting;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionCoordinateInput;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.zy.doc_correct.DocumentCorrect;
import com.zy.doc_correct.R;
import com.zy.doc_correct.modal.ItemListModal;
import com.zy.doc_correct.modal.ItemPointModal;
import com.zy.doc_correct.views.DocumentCorrectImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 调整界面
 */
public class AdjustActivity  extends AppCompatActivity {

    //文档检测器
    MLDocumentSkewCorrectionAnalyzer analyzer;

    //视图
    DocumentCorrectImageView documentCorrectImageView;

    //是否可以退出界面，延迟500毫秒后才允许
    boolean canGoBack = false;
    //是否可点击确认按钮，防止重复点击
    boolean canClickButtonConfirm = true;

    //文件位图
    String filePath;
    /**
     * The page being edited. Its corners and corrected path are overwritten only after a
     * successful correction, then it is sent back.
     */
    ItemListModal itemListModal;
    Bitmap fileBitmap;
    //当前元素的下标
    int currentIndex;
    //位图帧
    MLFrame frame;

    Thread resultThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        Objects.requireNonNull(getSupportActionBar()).hide();

        // A screenId of 1 asks for landscape; 0, also the default when the extra is missing, asks
        // for portrait.
        int screenId = getIntent().getIntExtra("screenId", 0);
        // Changing the requested orientation can recreate the activity, so this instance stops
        // before loading the layout and the new one continues. If the current orientation is
        // neither portrait nor landscape, neither branch runs and setup goes on.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenId == 1){
            //竖屏模式并且screenId要求为横屏
            //切换成横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return;
        }else if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && screenId == 0){
            //横屏模式并且screenId要求为竖屏
            //切换成竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        setContentView(R.layout.activity_adjust);

        // The index is not used here; it is only echoed back so the caller knows which item
        // changed.
        currentIndex = getIntent().getIntExtra("index", 0);
        itemListModal = (ItemListModal) getIntent().getSerializableExtra("item");
        filePath = itemListModal.getFilePath();
        fileBitmap = BitmapFactory.decodeFile(filePath);
        frame = MLFrame.fromBitmap(fileBitmap);

        //创建文档图像矫正分析器
        MLDocumentSkewCorrectionAnalyzerSetting setting = new MLDocumentSkewCorrectionAnalyzerSetting.Factory().create();
        analyzer = MLDocumentSkewCorrectionAnalyzerFactory.getInstance().getDocumentSkewCorrectionAnalyzer(setting);

        //显示图片及已检测到的角落x,y坐标
        documentCorrectImageView = findViewById(R.id.view_document);

        // Corners are ordered left-top, right-top, right-bottom, left-bottom. getCropPoints is
        // read back in the same order at confirm and written to the item by position.
        final Point[] points = new Point[]{
                new Point(itemListModal.getLeftTop().getX(), itemListModal.getLeftTop().getY()),
                new Point(itemListModal.getRightTop().getX(), itemListModal.getRightTop().getY()),
                new Point(itemListModal.getRightBottom().getX(), itemListModal.getRightBottom().getY()),
                new Point(itemListModal.getLeftBottom().getX(), itemListModal.getLeftBottom().getY())
        };
        documentCorrectImageView.setImageBitmap(fileBitmap);
        documentCorrectImageView.setPoints(points);

        // The Handler is created on the UI thread here, so the listeners are attached on it. Taps
        // in the first 500 ms therefore find no listener at all.
        new Handler().postDelayed(() -> {
            canGoBack = true;
            findViewById(R.id.button_cancel).setOnClickListener(v -> exitActivityWithCallbackNull());
            findViewById(R.id.button_confirm).setOnClickListener(v -> {
                // The flag is reset only when correction fails, so a confirm that succeeds runs
                // once per activity.
                if(!canClickButtonConfirm){
                    return;
                }
                canClickButtonConfirm = false;
                List<Point> pointList = new ArrayList<>();
                final Point[] cropPoints = documentCorrectImageView.getCropPoints();
                // If the view returns no crop points, the list stays empty and the analyzer gets
                // no coordinates.
                if(cropPoints != null){
                    pointList.add(cropPoints[0]);
                    pointList.add(cropPoints[1]);
                    pointList.add(cropPoints[2]);
                    pointList.add(cropPoints[3]);
                }
                final LoadingPopupView loadingPopup = new XPopup.Builder(this).asLoading("生成中..");
                loadingPopup.show();
                // syncDocumentSkewCorrect blocks, so it runs off the UI thread. The popup, the
                // toast and the flag reset are posted back with runOnUiThread.
                resultThread = new Thread(() -> {
                    resultThread.interrupt();
                    resultThread = null;
                    MLDocumentSkewCorrectionCoordinateInput coordinateData = new MLDocumentSkewCorrectionCoordinateInput(pointList);
                    File skewFile = DocumentCorrect.documentSkewCorrect(this, analyzer, frame, coordinateData);
                    runOnUiThread(() -> loadingPopup.dismiss());
                    if (skewFile == null) {
                        // The corners could not be straightened or the page not saved: the screen
                        // stays for another try.
                        runOnUiThread(() -> {
                            Toast.makeText(this, "矫正失败，请调整后重试", Toast.LENGTH_SHORT).show();
                            canClickButtonConfirm = true;
                        });
                        return;
                    }
                    final Intent intent = new Intent();
                    // The four list entries map to the item's corners by position, matching the
                    // order used when the points were first shown.
                    itemListModal.setLeftTop(new ItemPointModal(pointList.get(0).x, pointList.get(0).y));
                    itemListModal.setRightTop(new ItemPointModal(pointList.get(1).x, pointList.get(1).y));
                    itemListModal.setRightBottom(new ItemPointModal(pointList.get(2).x, pointList.get(2).y));
                    itemListModal.setLeftBottom(new ItemPointModal(pointList.get(3).x, pointList.get(3).y));
                    itemListModal.setSkewFilePath(skewFile.getAbsolutePath());
                    intent.putExtra("item", itemListModal);
                    intent.putExtra("index", currentIndex);
                    // ADJUST_CODE carries the updated item, with its new corners and
                    // corrected file path, plus its index.
                    setResult(DetectActivity.ADJUST_CODE, intent);
                    // Finishing here returns the result set just above to the caller.
                    finish();
                });
                resultThread.start();
            });
        }, 500);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The analyzer can be null when onCreate returned early to switch orientation, and
        // analyzerStop guards against that.
        analyzerStop();
    }

    /**
     * 关闭分析器
     */
    void analyzerStop(){
        if(analyzer == null){
            return;
        }
        try {
            analyzer.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出界面
     */
    void exitActivityWithCallbackNull() {
        // This rejects presses before the 500 ms delay has passed and any press after the first,
        // so finish runs at most once from this path.
        if(!canGoBack){
            return;
        }
        canGoBack = false;
        finish();
    }

    /**
     * 手机按键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // The back key is always consumed, so the default back handling never runs. During the
            // first 500 ms, back does nothing.
            case KeyEvent.KEYCODE_BACK:
                // 返回键的事件处理
                exitActivityWithCallbackNull();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
