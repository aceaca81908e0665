/*
 * Wraps the ML document-skew analyzer. detect finds a document's corners in one frame.
 * documentSkewCorrect straightens a frame to given corners and writes the result as a JPEG through
 * saveBitmapFile. Each analyzer call returns a SparseArray, and only entry 0 with result code 0
 * counts as success; anything else yields null, which callers must check.
 */
package com.zy.doc_correct;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzer;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionCoordinateInput;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionResult;
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewDetectResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 文档检测
 */
public class DocumentCorrect {

    /**
     * A single static listener shared app-wide; it stays null until DocCorrectModule.detect
     * assigns it.
     */
    public static Callback callback = null;

    /**
     * 检测一帧
     */
    public static MLDocumentSkewDetectResult detect(MLFrame frame, MLDocumentSkewCorrectionAnalyzer analyzer){
        //检测输入帧，结果码0为成功
        SparseArray<MLDocumentSkewDetectResult> result = analyzer.analyseFrame(frame);
        if(result != null && result.get(0).getResultCode() == 0){
            return result.get(0);
        }
        return null;
    }

    /**
     * 检测指定坐标list
     * @param input 检测坐标
     * @return 检测后的图片文件
     */
    public static File documentSkewCorrect(Context context, MLDocumentSkewCorrectionAnalyzer analyzer, MLFrame frame, MLDocumentSkewCorrectionCoordinateInput input){
        SparseArray<MLDocumentSkewCorrectionResult> results = analyzer.syncDocumentSkewCorrect(frame, input);
        // The corrected bitmap is saved straight away, so success here always means a file on
        // disk.
        if(results != null && results.get(0).getResultCode() == 0){
            return saveBitmapFile(context, results.get(0).getCorrected());
        }
        return null;
    }

    /**
     * 保存为图片文件
     */
    public static File saveBitmapFile(Context context, Bitmap bitmap){
        // The file goes in the app-specific external Pictures directory and is named after the
        // current time in milliseconds.
        String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            // JPEG, as the file name says, at the highest quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Receives the string URIs of finished pages; DocCorrectModule forwards them to JavaScript as
     * the data field.
     */
    public interface Callback {
        void onSuccess(List<String> uris);
    }

}
