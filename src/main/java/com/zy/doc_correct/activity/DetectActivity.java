/*
 * Runs a camera screen that frames a document live, captures it, straightens it and collects the
 * results. startPreview opens the camera, picks preview and picture sizes and installs a preview
 * callback. That callback's worker thread detects the document corners, draws them on
 * surface_detect scaled to the view, and keeps them in pointBundle in preview-bitmap pixels.
 * takePicture saves the photo, reuses pointBundle scaled to picture pixels or else detects corners
 * on the photo, then corrects the skew on a worker thread and appends the result to list.
 * canTakePicture gates capture and autofocus while a capture is in flight, and on finish the
 * corrected file paths in list go to DocumentCorrect.callback.
 */
package com.zy.doc_correct.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzer;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzerFactory;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzerSetting;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionCoordinateInput;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewDetectResult;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.zy.doc_correct.DocumentCorrect;
import com.zy.doc_correct.R;
import com.zy.doc_correct.modal.ItemListModal;
import com.zy.doc_correct.modal.ItemPointModal;
import com.zy.doc_correct.modal.ListModal;
import com.zy.doc_correct.views.DetectView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetectActivity extends AppCompatActivity {
    /**
     * Result code that ListActivity's result must carry for its returned list to replace this
     * screen's list.
     */
    public static final int ALBUM_CODE = 1001;
    public static final int ADJUST_CODE = 1002;
    SurfaceHolder holder;
    SurfaceView surface_view;
    DetectView surface_detect;
    RelativeLayout surface_frame;
    RelativeLayout album;
    ImageView thumb;
    ActivityResultLauncher<Intent> albumFinishResultLauncher;
    MLDocumentSkewCorrectionAnalyzer analyzer;
    LinearLayout button_confirm;
    LinearLayout button_finish;
    TextView count;
    Camera camera;
    /**
     * Size caps for preview and picture. Only "4k", "2k", "1080", "720" and "480" match a case in
     * startPreview, and any other value makes it finish the activity.
     */
    String previewPx = "720";
    String picturePx = "1080";
    /**
     * 0 asks for portrait and 1 for landscape; onCreate compares it with the requested
     * orientation.
     */
    int screenId = 0;
    /**
     * Passed to Camera.open and compared with CAMERA_FACING_FRONT to decide whether images are
     * mirrored and turned -90 instead of 90 degrees.
     */
    int cameraId = 0;
    /**
     * 0 means the finish button accepts any number of items.
     */
    int maxCount = 0;
    int avoidShakeMillisecond = 1000;// 识别后暂停时间（毫秒）
    /**
     * Time the last frame was sent for detection. -1 means none yet, so the first frame is not
     * held back by the pause.
     */
    long avoidShakeTsp = -1;
    float oldDistance;// 双指缩放距离，初始值
    boolean enableShutterSound = true;
    /**
     * False from a shutter press until its picture is handled; it blocks further presses and the
     * periodic autofocus.
     */
    boolean canTakePicture = true;
    /**
     * Frame built from the last captured photo, read by the correction worker.
     */
    MLFrame frame;
    Thread resultThread;
    Thread detectThread;
    Timer autoFocusTimer;
    /**
     * Captured items in capture order; replaced wholesale when ListActivity returns with
     * ALBUM_CODE.
     */
    ArrayList<ItemListModal> list = new ArrayList<>();
    /**
     * Corners from the latest analyzed preview frame in preview-bitmap pixels, or null when the
     * last frame found no document.
     */
    ItemListModal pointBundle;

    /**
     * Reads the options, clamping each int to at least 0, then enforces the orientation that
     * screenId asks for before it builds the views, analyzer and surface callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("shutterSound"))
            enableShutterSound = intent.getBooleanExtra("shutterSound", enableShutterSound);
        if (intent.hasExtra("recognizeMillisecond")) {
            int _recognizeMillisecond = intent.getIntExtra("recognizeMillisecond", avoidShakeMillisecond);
            // A pause of 0 lets frames be analyzed as fast as the detection worker finishes.
            avoidShakeMillisecond = _recognizeMillisecond < 0 ? 0 : _recognizeMillisecond;
        }
        if (intent.hasExtra("maxCount")) {
            int _maxCount = intent.getIntExtra("maxCount", maxCount);
            maxCount = _maxCount < 0 ? 0 : _maxCount;
        }
        if (intent.hasExtra("cameraId")) {
            int _cameraId = intent.getIntExtra("cameraId", cameraId);
            cameraId = _cameraId < 0 ? 0 : _cameraId;
        }
        if (intent.hasExtra("screenId")) {
            int _screenId = intent.getIntExtra("screenId", screenId);
            screenId = _screenId < 0 ? 0 : _screenId;
        }
        if (intent.hasExtra("previewPx")) {
            previewPx = intent.getStringExtra("previewPx");
        }
        if (intent.hasExtra("picturePx")) {
            picturePx = intent.getStringExtra("picturePx");
        }
        // On a mismatch the method only requests the other orientation and returns, so nothing
        // below runs on this pass. When the requested orientation is neither portrait nor
        // landscape, neither branch fires and the screen is built as it is.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenId == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return;
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && screenId == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        setContentView(R.layout.activity_detect);

        // 跳转相片集合并回调
        albumFinishResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Any other result code leaves list and the views unchanged. An empty returned
                    // list hides the album entry and the finish button, since there is nothing to
                    // show or return.
                    if (result.getResultCode() == ALBUM_CODE) {
                        Intent data = result.getData();
                        ListModal listModal = (ListModal) data.getSerializableExtra("list");
                        list = listModal.getList();
                        int len = list.size();
                        if (len > 0) {
                            // The thumbnail shows the list's last item.
                            Glide.with(DetectActivity.this)
                                    .load(list.get(len - 1).getSkewFilePath())
                                    .centerCrop()
                                    .into(thumb);
                            // 更新数字
                            count.setText(String.valueOf(len));
                        } else {
                            album.setVisibility(View.GONE);
                            button_finish.setVisibility(View.GONE);
                        }
                    }
                });

        album = findViewById(R.id.album);
        album.setVisibility(View.GONE);
        // list is sent as a ListModal together with screenId, and it is replaced only by what
        // comes back with ALBUM_CODE.
        album.setOnClickListener(v -> {
            Intent albumIntent = new Intent(DetectActivity.this, ListActivity.class);
            albumIntent.putExtra("list", new ListModal(list));
            albumIntent.putExtra("screenId", screenId);
            albumFinishResultLauncher.launch(albumIntent);
        });

        thumb = findViewById(R.id.thumb);
        count = findViewById(R.id.count);

        surface_frame = findViewById(R.id.surface_frame);
        // A tap triggers a one-off autofocus on the camera opened by startPreview.
        surface_frame.setOnClickListener(v -> {
            camera.autoFocus(null);
        });
        // Returning false lets the frame's own touch handling, and with it the tap listener above,
        // still run.
        surface_frame.setOnTouchListener((v, event) -> {
            /* 双指缩放 */
            if (event.getPointerCount() == 2) {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        float newDistance = getFingerSpacing(event);
                        changeZoom(newDistance - oldDistance);
                        oldDistance = newDistance;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDistance = getFingerSpacing(event);
                        break;
                }
            }
            return false;
        });

        surface_view = findViewById(R.id.surface_view);
        surface_detect = findViewById(R.id.surface_detect);

        button_confirm = findViewById(R.id.button_confirm);
        button_confirm.setOnClickListener(v -> takePicture());

        // 完成
        button_finish = findViewById(R.id.button_finish);
        button_finish.setVisibility(View.GONE);
        button_finish.setOnClickListener(v -> {
            // maxCount 0 skips the check. Otherwise, for example with maxCount 5 and 6 items, the
            // user must delete one in the album first.
            if (maxCount > 0 && list.size() > maxCount) {
                Toast.makeText(this, "最大数量为" + maxCount + "，请删减后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the corrected files' paths are returned, in list order.
            List<String> data = new ArrayList<>();
            for (ItemListModal item : list) {
                data.add(item.getSkewFilePath());
            }
            // The activity finishes before the callback runs, and DocumentCorrect.callback must
            // already be set when this screen is started.
            finish();
            DocumentCorrect.callback.onSuccess(data);
        });

        // This analyzer serves takePicture's detection and correction; preview detection builds
        // its own analyzer per frame.
        MLDocumentSkewCorrectionAnalyzerSetting setting =
                new MLDocumentSkewCorrectionAnalyzerSetting.Factory().create();
        analyzer = MLDocumentSkewCorrectionAnalyzerFactory.getInstance().getDocumentSkewCorrectionAnalyzer(setting);

        // init only registers the surface callback. The camera opens later in startPreview, once
        // the surface exists.
        init();
    }

    /**
     * Stops the shared analyzer and releases the camera if one was opened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // analyzer is still null when onCreate returned early for an orientation switch.
        if (analyzer != null) {
            try {
                analyzer.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (camera == null) return;
        camera.release();
        camera = null;
    }

    /**
     * Every result clears the drawn corners, whatever its request code. Only result code 500 also
     * reopens the camera and restarts preview through startPreview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != 500) {
            surface_detect.reset();
            return;
        }
        // 回调500：重置surface_detect、重启预览
        surface_detect.reset();
        startPreview();
    }

    /**
     * Ties the camera to the SurfaceView's life. Preview starts when the surface is created and
     * stops when it is destroyed, so returning to the screen opens the camera again.
     */
    public void init() {
        holder = surface_view.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                // Posting defers startPreview to a later turn of this thread's message loop, after
                // the callback returns; the delay of 0 adds no waiting.
                new Handler().postDelayed(() -> startPreview(), 0);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // Preview and the focus timer stop here, but the camera is only released in
                // onDestroy, or by startPreview before it opens the camera again.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                // A cancelled Timer cannot be reused. startPreview creates a new one, unless it
                // found no size to use.
                if (autoFocusTimer != null) autoFocusTimer.cancel();
            }
        });
    }

    /**
     * 拍照
     */
    private void takePicture() {
        // The flag is cleared before the shutter, so a second press is ignored until the capture
        // aborts or its correction worker finishes.
        if (!canTakePicture) return;
        canTakePicture = false;

        camera.takePicture(null, null, (data, pictureCamera) -> {
            // The JPEG is decoded and turned the same way as preview frames in startPreview, so
            // corner coordinates from either source share one orientation. In portrait the back
            // camera's image is rotated 90 degrees clockwise; the front camera's is rotated -90
            // degrees and then mirrored.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    bitmap = rotateImage(bitmap, -90);
                }
                // 水平镜像
                bitmap = mirrorImage(bitmap, true, false);
            } else {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    bitmap = rotateImage(bitmap, 90);
                }
            }
            try {
                // 保存照片
                String path = saveFile(bitmap);
                // saveFile returns an empty string on failure. The saved, uncorrected photo path
                // is later stored as the item's file path.
                if (path.isEmpty()) {
                    throw new MyException("保存照片失败");
                }
                frame = MLFrame.fromBitmap(bitmap);
                Point[] points = new Point[4];
                Camera.Parameters parameters = pictureCamera.getParameters();
                Camera.Size pictureSize = parameters.getPictureSize();
                // 照片尺寸
                int picturePixelW = pictureSize.height;
                int picturePixelH = pictureSize.width;
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    picturePixelW = pictureSize.width;
                    picturePixelH = pictureSize.height;
                }
                // 预览帧存在绘制点
                if (pointBundle != null) {
                    Camera.Size previewSize = pictureCamera.getParameters().getPreviewSize();
                    // 预览图尺寸
                    int previewPixelW = previewSize.height;
                    int previewPixelH = previewSize.width;
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        previewPixelW = previewSize.width;
                        previewPixelH = previewSize.height;
                    }
                    // 预览帧尺寸 => 相片尺寸，等比缩放
                    points[0] = new Point();
                    points[1] = new Point();
                    points[2] = new Point();
                    points[3] = new Point();
                    // Multiplying before dividing keeps int precision. With preview 1280x720 and
                    // picture 1920x1080 in portrait, a corner at x 360 maps to 360*1080/720 = 540
                    // and y 640 maps to 640*1920/1280 = 960; integer division rounds each result
                    // down.
                    points[0].x = pointBundle.getLeftTop().getX() * picturePixelW / previewPixelW;
                    points[0].y = pointBundle.getLeftTop().getY() * picturePixelH / previewPixelH;
                    points[1].x = pointBundle.getRightTop().getX() * picturePixelW / previewPixelW;
                    points[1].y = pointBundle.getRightTop().getY() * picturePixelH / previewPixelH;
                    points[2].x = pointBundle.getRightBottom().getX() * picturePixelW / previewPixelW;
                    points[2].y = pointBundle.getRightBottom().getY() * picturePixelH / previewPixelH;
                    points[3].x = pointBundle.getLeftBottom().getX() * picturePixelW / previewPixelW;
                    points[3].y = pointBundle.getLeftBottom().getY() * picturePixelH / previewPixelH;
                } else {
                    // Without preview corners, the shared analyzer detects corners on the full
                    // photo, and a null result aborts the capture with a message.
                    final MLDocumentSkewDetectResult result = DocumentCorrect.detect(frame, analyzer);
                    if (result == null) {
                        throw new MyException("没有识别到实物");
                    }
                    points[0] = result.getLeftTopPosition();
                    points[1] = result.getRightTopPosition();
                    points[2] = result.getRightBottomPosition();
                    points[3] = result.getLeftBottomPosition();
                }
                // 边界检测
                for (int i = 0; i < 4; i++) {
                    Point point = points[i];
                    if (point.x < 0 || point.x > picturePixelW || point.y < 0 || point.y > picturePixelH) {
                        throw new MyException("识别区域超出范围，请调整后重试");
                    }
                }
                // The worker dismisses this popup on the UI thread in both its outcomes.
                LoadingPopupView loading = new XPopup.Builder(this).asLoading("生成中..");
                loading.show();
                // Correction runs on a worker thread. Appending to list, view updates and
                // re-enabling capture are posted back to the UI thread.
                resultThread = new Thread(() -> {
                    resultThread.interrupt();
                    resultThread = null;
                    List<Point> pointList = new ArrayList<>();
                    pointList.add(points[0]);
                    pointList.add(points[1]);
                    pointList.add(points[2]);
                    pointList.add(points[3]);
                    // Corners go to the correction in the order left-top, right-top, right-bottom,
                    // left-bottom.
                    MLDocumentSkewCorrectionCoordinateInput coordinateData = new MLDocumentSkewCorrectionCoordinateInput(pointList);
                    File outFile = DocumentCorrect.documentSkewCorrect(this, analyzer, frame, coordinateData);
                    // A null file means correction failed. The capture is dropped and the shutter
                    // re-enabled without touching list.
                    if (outFile == null) {
                        runOnUiThread(() -> {
                            loading.dismiss();
                            Toast.makeText(this, "矫正失败，请调整后重试", Toast.LENGTH_SHORT).show();
                            canTakePicture = true;
                        });
                        return;
                    }
                    // The item stores the corners in picture pixels, the saved photo path and the
                    // corrected file path.
                    ItemListModal itemBundle = new ItemListModal();
                    itemBundle.setLeftTop(new ItemPointModal(points[0].x, points[0].y));
                    itemBundle.setRightTop(new ItemPointModal(points[1].x, points[1].y));
                    itemBundle.setRightBottom(new ItemPointModal(points[2].x, points[2].y));
                    itemBundle.setLeftBottom(new ItemPointModal(points[3].x, points[3].y));
                    itemBundle.setFilePath(path);
                    itemBundle.setSkewFilePath(outFile.getAbsolutePath());
                    runOnUiThread(() -> {
                        // list is read and replaced on the UI thread, so the page joins it there.
                        list.add(itemBundle);
                        loading.dismiss();
                        album.setVisibility(View.VISIBLE);
                        Glide.with(DetectActivity.this)
                                .load(outFile)
                                .centerCrop()
                                .into(thumb);
                        count.setText(String.valueOf(list.size()));
                        button_finish.setVisibility(View.VISIBLE);
                        canTakePicture = true;
                    });
                });
                resultThread.start();
            } catch (MyException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                canTakePicture = true;
            } finally {
                // Taking a picture stops the camera preview, so it is restarted on every path,
                // even while correction is still running.
                pictureCamera.startPreview();
            }
        });
    }

    /**
     * 双指缩放
     *
     * @param offset 两指间距变化量
     */
    private void changeZoom(float offset) {
        // Zoom changes by 0.05 steps per pixel of spacing change and is clamped to 0..getMaxZoom.
        // The cast truncates toward zero: at zoom 3, spreading by 10 px gives 3.5, which becomes 3
        // with no change, while pinching by 10 px gives 2.5, which becomes 2.
        Camera.Parameters parameters = camera.getParameters();
        int maxZoom = parameters.getMaxZoom();
        // Cameras without zoom support leave the parameters untouched.
        if (parameters.isZoomSupported()) {
            int zoom = (int) (parameters.getZoom() + (float) (offset * 0.05));
            zoom = zoom > maxZoom ? maxZoom : zoom;
            zoom = zoom < 0 ? 0 : zoom;
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    /**
     * 获取两个触点间距离
     */
    private float getFingerSpacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1 in view pixels; callers pass only events
        // that have two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 图片镜像
     *
     * @param src   源图片
     * @param hMirr 是否水平镜像
     * @param vMirr 是否垂直镜像
     */
    public Bitmap mirrorImage(Bitmap src, boolean hMirr, boolean vMirr) {
        // Builds a new bitmap through a scale matrix, where a -1 factor flips that axis. A flip
        // keeps the size at w by h.
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix mx = new Matrix();
        // 水平反转
        if (hMirr) mx.postScale(-1, 1);
        // 垂直反转
        if (vMirr) mx.postScale(1, -1);
        return Bitmap.createBitmap(src, 0, 0, w, h, mx, true);
    }

    /**
     * 图片旋转
     *
     * @param src    源图片
     * @param degree 旋转角度 正数：顺时针  负数：逆时针
     */
    public Bitmap rotateImage(Bitmap src, float degree) {
        // For 90 or -90 degrees the result has width and height swapped, which is why callers swap
        // picture and preview dimensions in portrait.
        Matrix mx = new Matrix();
        mx.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mx, true);
    }

    /**
     * 保存照片
     */
    private String saveFile(Bitmap bm) {
        // Writes a quality-100 JPEG to a new temporary file in the default temp directory and
        // returns its absolute path. Any IOException yields an empty string, which takePicture
        // treats as failure.
        try {
            File file = File.createTempFile("img", ".jpg");
            try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 开启预览
     */
    private void startPreview() {
        // The camera is opened on every call, with the id clamped to at least 0. The one opened by
        // an earlier call is released first, as a camera in use can't be opened again.
        if (camera != null) camera.release();
        camera = Camera.open(cameraId);
        try {
            // Preview is drawn into the SurfaceView's holder, so this call needs the surface to
            // exist, as init arranges.
            camera.setPreviewDisplay(holder);
            // 是否开启快门声音
            camera.enableShutterSound(enableShutterSound);
            // 竖屏预览纠正90度
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                camera.setDisplayOrientation(90);
            }

            Camera.Parameters parameters = camera.getParameters();
            //获取支持的预览尺寸
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            List<Camera.Size> previewSupportedSizes = new ArrayList<>();
            // Keeps every preview size whose pixel count is under the cap for previewPx: 1280x720
            // = 921600 passes "720" (cap 1500000), while 1920x1080 = 2073600 does not.
            for (Camera.Size size : previewSizes) {
                int px = size.height * size.width;
                switch (previewPx) {
                    case "4k":
                        if (px < 9000000) previewSupportedSizes.add(size);
                        break;
                    case "2k":
                        if (px < 6300000) previewSupportedSizes.add(size);
                        break;
                    case "1080":
                        if (px < 3000000) previewSupportedSizes.add(size);
                        break;
                    case "720":
                        if (px < 1500000) previewSupportedSizes.add(size);
                        break;
                    case "480":
                        if (px < 640000) previewSupportedSizes.add(size);
                        break;
                }
            }
            // When no size fits, or previewPx is not a known value, the activity finishes.
            if (previewSupportedSizes.isEmpty()) {
                Toast.makeText(this, "无法匹配预览" + previewPx, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The first fitting size is used, in the order the camera reports them, not
            // necessarily the largest.
            Camera.Size previewSize = previewSupportedSizes.get(0);
            // 当前宽高比
            float ratio = (float) previewSize.height / previewSize.width;
            parameters.setPreviewSize(previewSize.width, previewSize.height);

            //获取支持的拍照尺寸
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            List<Camera.Size> pictureSupportedSizes = new ArrayList<>();
            for (Camera.Size size : pictureSizes) {
                int px = size.height * size.width;
                // Picture sizes must match the preview's height-to-width ratio exactly as floats,
                // so preview corners scale to the photo without distortion; 1080/1920 also gives
                // 0.5625 and passes.
                if ((float) size.height / size.width != ratio) continue;
                switch (picturePx) {
                    case "4k":
                        if (px < 9000000) pictureSupportedSizes.add(size);
                        break;
                    case "2k":
                        if (px < 6300000) pictureSupportedSizes.add(size);
                        break;
                    case "1080":
                        if (px < 3000000) pictureSupportedSizes.add(size);
                        break;
                    case "720":
                        if (px < 1500000) pictureSupportedSizes.add(size);
                        break;
                    case "480":
                        if (px < 640000) pictureSupportedSizes.add(size);
                        break;
                }
            }
            // Nothing has been applied to the camera parameters yet when this early return is
            // taken.
            if (pictureSupportedSizes.isEmpty()) {
                Toast.makeText(this, "无法匹配拍照" + picturePx, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Camera.Size pictureSize = pictureSupportedSizes.get(0);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(parameters);
            camera.startPreview();

            camera.setPreviewCallback((bytes, previewCamera) -> {
                // 防抖
                long currentTime = System.currentTimeMillis();
                // With a pause of 1000 ms and the last frame taken at 10000, a frame at 10500 is
                // skipped and one at 11000 is analyzed.
                if (avoidShakeTsp > 0 && currentTime < (avoidShakeTsp + avoidShakeMillisecond))
                    return;
                // One frame is analyzed at a time; frames arriving meanwhile are dropped.
                if (detectThread != null && detectThread.isAlive()) return;
                // The pause is measured from when a frame is taken, not from when its detection
                // ends.
                avoidShakeTsp = System.currentTimeMillis();
                // 预览图尺寸
                Camera.Size frameSize = previewCamera.getParameters().getPreviewSize();
                // Encoding, decoding, turning and detection run on a worker thread, and what it
                // finds is handed back to the UI thread.
                detectThread = new Thread(() -> {
                    // The NV21 frame becomes a Bitmap through a full-frame JPEG round trip at
                    // quality 100.
                    YuvImage image = new YuvImage(bytes, ImageFormat.NV21, frameSize.width, frameSize.height, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    image.compressToJpeg(new Rect(0, 0, frameSize.width, frameSize.height), 100, baos);
                    byte[] rawImage = baos.toByteArray();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
                    // Same rotation and mirroring as takePicture, so these coordinates match the
                    // photo's orientation once scaled.
                    if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            bitmap = rotateImage(bitmap, -90);
                        }
                        // 水平镜像
                        bitmap = mirrorImage(bitmap, true, false);
                    } else {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            bitmap = rotateImage(bitmap, 90);
                        }
                    }
                    final MLFrame frame = MLFrame.fromBitmap(bitmap);
                    // Each analyzed frame uses its own analyzer instance, not the analyzer field,
                    // and stops it once the frame is analyzed.
                    MLDocumentSkewCorrectionAnalyzerSetting setting = new MLDocumentSkewCorrectionAnalyzerSetting.Factory().create();
                    MLDocumentSkewCorrectionAnalyzer analyzer =
                            MLDocumentSkewCorrectionAnalyzerFactory.getInstance().getDocumentSkewCorrectionAnalyzer(setting);
                    MLDocumentSkewDetectResult result = DocumentCorrect.detect(frame, analyzer);
                    try {
                        analyzer.stop();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Only the UI thread assigns pointBundle and updates surface_detect. A failed
                    // detection clears both, so the next capture falls back to detecting on the
                    // photo.
                    if (result != null) {
                        Point leftTopPos = result.getLeftTopPosition();
                        Point rightTopPos = result.getRightTopPosition();
                        Point leftBottomPos = result.getLeftBottomPosition();
                        Point rightBottomPos = result.getRightBottomPosition();

                        // The corners are copied before the Point fields are rescaled below, so
                        // pointBundle keeps preview-bitmap pixel coordinates. takePicture depends on
                        // that when it scales them to picture size. Moving this after the scaling
                        // would mix view pixels into that math.
                        ItemListModal bundle = new ItemListModal();
                        bundle.setLeftTop(new ItemPointModal(leftTopPos.x, leftTopPos.y));
                        bundle.setRightTop(new ItemPointModal(rightTopPos.x, rightTopPos.y));
                        bundle.setRightBottom(new ItemPointModal(rightBottomPos.x, rightBottomPos.y));
                        bundle.setLeftBottom(new ItemPointModal(leftBottomPos.x, leftBottomPos.y));

                        // Portrait swaps the frame dimensions because the bitmap was rotated: a
                        // 1280x720 frame is treated as 720 wide and 1280 tall.
                        int previewPixelW = frameSize.height;
                        int previewPixelH = frameSize.width;
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            previewPixelW = frameSize.width;
                            previewPixelH = frameSize.height;
                        }
                        // 按比例缩放坐标
                        int surfW = surface_detect.getWidth();
                        int surfH = surface_detect.getHeight();
                        leftTopPos.x = surfW * leftTopPos.x / previewPixelW;
                        leftTopPos.y = surfH * leftTopPos.y / previewPixelH;
                        rightTopPos.x = surfW * rightTopPos.x / previewPixelW;
                        rightTopPos.y = surfH * rightTopPos.y / previewPixelH;
                        leftBottomPos.x = surfW * leftBottomPos.x / previewPixelW;
                        leftBottomPos.y = surfH * leftBottomPos.y / previewPixelH;
                        rightBottomPos.x = surfW * rightBottomPos.x / previewPixelW;
                        rightBottomPos.y = surfH * rightBottomPos.y / previewPixelH;
                        // Drawing order is left-top, right-top, right-bottom, left-bottom, the
                        // same order takePicture uses for correction.
                        Point[] points = new Point[]{leftTopPos, rightTopPos, rightBottomPos, leftBottomPos};
                        runOnUiThread(() -> {
                            pointBundle = bundle;
                            surface_detect.setPoints(points);
                        });
                    } else {
                        runOnUiThread(() -> {
                            pointBundle = null;
                            surface_detect.reset();
                        });
                    }
                });
                detectThread.start();
            });

            // Autofocus runs at once and then every 2000 ms on the timer's own thread. It is
            // skipped while a capture is in flight.
            autoFocusTimer = new Timer();
            autoFocusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (null != camera && canTakePicture) camera.autoFocus(null);
                }
            }, 0, 2000);

            // Capture is enabled only once preview and its callbacks are in place; an early return
            // above leaves the flag as it was.
            canTakePicture = true;
        } catch (IOException e) {
            Toast.makeText(this, "【startPreview】err：" + e, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Carries a user-facing message. takePicture's catch shows it as a toast and re-enables the
     * shutter.
     */
    static class MyException extends Exception {
        MyException(String message) {
            super(message);
        }
    }
}
