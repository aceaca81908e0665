/*
 * Gives a uni-app page a JavaScript method, detect, that checks camera permission and then opens
 * DetectActivity with whichever supported options the caller passed. The result comes back later
 * through DocumentCorrect.callback. That static slot is overwritten on every call, so only the
 * most recent caller's JS callback receives the URI list, wrapped as {code: "success", data:
 * uris}. If the permission is permanently denied, a toast is shown and the app's settings page
 * opens 1.5 seconds later.
 */
package com.zy.doc_correct;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.zy.doc_correct.activity.DetectActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class DocCorrectModule extends UniModule {

    @UniJSMethod(uiThread = true)
    public void detect(JSONObject params, final UniJSCallback callback){
        // Without a JS callback no result could ever be delivered, so no permission request or
        // activity is started.
        if(callback == null){
            return;
        }
        final Activity activity = ActivityUtils.getTopActivity();
        // The lambda runs at once when the camera permission is already held, otherwise after the
        // system dialog is answered. DENIED has no case, so a plain refusal ends silently and the
        // JS callback is never invoked.
        Utils.requestPermission(permission.CAMERA, result -> {
            switch (result){
                case IS_GRANTED:
                    //获得权限
                    final Intent intent = new Intent(activity, DetectActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(params != null){
                        // Each option is copied only when its key is present with the expected
                        // JSON type. For example, maxCount sent as the string "5" is skipped and
                        // never reaches DetectActivity.
                        if(params.containsKey("shutterSound") && params.get("shutterSound") instanceof Boolean){
                            //拍摄时是否开启声音
                            intent.putExtra("shutterSound", params.getBoolean("shutterSound"));
                        }
                        if(params.containsKey("recognizeMillisecond") && params.get("recognizeMillisecond") instanceof Integer){
                            //识别间隔毫秒数
                            intent.putExtra("recognizeMillisecond", params.getInteger("recognizeMillisecond"));
                        }
                        if(params.containsKey("maxCount") && params.get("maxCount") instanceof Integer){
                            //最多选择多少张图片
                            intent.putExtra("maxCount", params.getInteger("maxCount"));
                        }
                        if(params.containsKey("cameraId") && params.get("cameraId") instanceof Integer){
                            //要使用的摄像头
                            intent.putExtra("cameraId", params.getInteger("cameraId"));
                        }
                        if(params.containsKey("screenId") && params.get("screenId") instanceof Integer){
                            //决定activity要显示horizontal(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)还是vertical(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            intent.putExtra("screenId", params.getInteger("screenId"));
                        }
                        if(params.containsKey("previewPx") && params.get("previewPx") instanceof String){
                            //预览照片像素
                            intent.putExtra("previewPx", params.getString("previewPx"));
                        }
                        if(params.containsKey("picturePx") && params.get("picturePx") instanceof String){
                            //图片保存像素
                            intent.putExtra("picturePx", params.getString("picturePx"));
                        }
                    }
                    // The activity is started from whatever is on top at the moment permission is
                    // granted, which may differ from the activity captured before the request.
                    ActivityUtils.getTopActivity().startActivity(intent);
                    break;
                case DENIED_FOREVER:
                    //权限被永久拒绝，提示后跳转应用设置
                    Toast.makeText(activity, "请先在 授权->相机->允许，才能使用", Toast.LENGTH_SHORT).show();
                    // The 1500 ms delay leaves the toast visible before the settings screen opens
                    // over it.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> PermissionUtils.launchAppDetailsSettings(), 1500);
                    break;
            }
        });
        //检测结果回调
        DocumentCorrect.callback = uris -> {
            final JSONObject object = new JSONObject();
            object.put("code", "success");
            object.put("data", uris);
            callback.invoke(object);
        };
    }

}
