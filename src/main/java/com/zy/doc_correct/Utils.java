/*
 * Turns the PermissionUtils check-and-request flow into one three-valued result passed to a
 * generic callback. If the permission is already held, requestPermission answers synchronously
 * with IS_GRANTED. Otherwise it starts a request and answers later from the library's
 * FullCallback.
 */
package com.zy.doc_correct;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.List;

public class Utils {

    /**
     * 权限检测结果
     */
    public enum PermissionResult {
        //授权
        IS_GRANTED,
        //拒绝
        DENIED,
        //权限永久拒绝
        DENIED_FOREVER
    }

    /**
     * 权限检测状态
     * @param permissionName 权限名称
     * @param callback 回调
     */
    public static void requestPermission(String permissionName, Callback<PermissionResult> callback){
        if(PermissionUtils.isGranted(permissionName)){
            callback.onResult(PermissionResult.IS_GRANTED);
        }else{
            final PermissionUtils permission = PermissionUtils.permission(permissionName);
            permission.request();
            permission.callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                    callback.onResult(PermissionResult.IS_GRANTED);
                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                    // Only the permanently denied list is checked first, so a permission reported
                    // there counts as DENIED_FOREVER, and any other denial as DENIED.
                    if(permissionsDeniedForever.contains(permissionName)){
                        //权限永久拒绝
                        callback.onResult(PermissionResult.DENIED_FOREVER);
                    }else{
                        callback.onResult(PermissionResult.DENIED);
                    }
                }
            });
        }
    }

    /**
     * 回调
     * @param <T> 结果类型
     */
    public interface Callback<T> {
        /**
         * Called once per outcome, either synchronously or from the permission library.
         */
        void onResult(T result);
    }

}
