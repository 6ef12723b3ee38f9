/*
 * Lazily created shared manager that checks Android runtime permissions, requests them, and routes
 * each result back to a listener. A request first checks every permission; if all are granted, the
 * listener finishes at once, otherwise the listener is queued under its request code and the
 * system dialog is started. The activity must forward its permission result to
 * onRequestPermissionsResult, which finds the queued request by code, dequeues it and calls its
 * listener. The requests list and the requestCodes set are kept in step: a code is in the set
 * exactly while its request is queued, and a code that is already pending is refused.
 */
package com.allalio.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Permissions管理者，整个类在设计的时候，使用到申请多个权限时使用了回调的方式，即异步的。
 * 如果需要使用同步方式的话，直接调用下面的方法即可。权限申请结果的获取方式：
 * 1.如果权限申请通过，则跳过申请直接返回一个权限已经通过了的数组，
 * 2.如果需要发起申请，则构建一个PermissionRequest把申请结果返回的数组暂存，等待回调结果时使用。用requestCodes和requests去管理
 *
 */

public class PermissionsManager {
    public static PermissionsManager mananger;
    private String Tag = getClass().getSimpleName();
    //存放权限申请请求，
    private ArrayList<PermissionRequest> requests = new ArrayList<>();
    //存放正在进行的requestCode
    private HashSet<Integer> requestCodes = new HashSet<>();


    public static PermissionsManager getInstance() {
        if (mananger == null) {
            mananger = new PermissionsManager();
        }
        return mananger;
    }

    /**
     * 申请权限Permission的最基础的方法，所有的申请权限的操作最终都是调用此方法进行。
     * 此方法对同一个Activity内部的申请有效。此方法在识别到6.0以下的时候，会自动跳过
     * 权限申请的过程，直接回调，并返回各权限当前的检查结果。
     * <p>
     * 使用Fragmnet的时候请注意版本的问题。
     * activity，必须传递你需要申请权限的Activity,如果在Fragmnet内，请在调用的时候，使用fragment.getActivity();不然fragment内部的回调无法执行
     *
     * @param activity  可以为null，因此显型传参。如果传递值为null的话，可以根据情况分别使用。
     * @param listener 申请结果的回调
     * @param permissons 请求的权限组
     * @param requestCode 请求码
     */
    public synchronized void requestPermissionsIfNecessaryForResult(@Nullable Activity activity, @NonNull String[] permissons, @Nullable PermissionReslutListener listener, int requestCode) {
        Log.e("tag","build_version: 23");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With a null activity every check fails, so this shortcut is only taken with a real
            // activity.
            if (hadAllPermissions(permissons, activity)) {
                Log.e("tag","hadAllPermissions: 23");
                if (listener != null) {
                    // new int[n] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                    // every entry reads as granted; two permissions give {0, 0}.
                    listener.onFinish(permissons, new int[permissons.length]);
                }
                return;
            }
            //在权限申请之前，需要将listener，以及requstCode放入队列中


            if (activity == null || !addRequestListerner(listener, requestCode)) {
                return;
            }
            Log.e("tag","addRequestListerner: 23");
            // The result arrives later in the activity's own onRequestPermissionsResult, which has
            // to call this manager's method of the same name to release the queued listener.
            ActivityCompat.requestPermissions(activity, permissons, requestCode);
        } else if (listener != null) {
            // Below Android 6.0 permissions are fixed at install time, so the current check
            // results go straight to the listener with no dialog.
            listener.onFinish(permissons, getPermissionStatus(permissons, activity));
        }
    }

    private boolean addRequestListerner(PermissionReslutListener listerner, int requestCode) {
        // HashSet.add reports whether it inserted, so the set doubles as the duplicate-code guard
        // and the list only grows when the code is new.
        if (requestCodes.add(requestCode)) {
            PermissionRequest request = new PermissionRequest(listerner, requestCode);
            requests.add(request);
            return true;
        } else {
            Log.e(Tag, "有相同的requestCode任务正在进行");
            return false;
        }
    }


    /**
     * @param requestCode 权限请求的requestCode
     * @param permissions 返回此次请求的全部权限组
     * @param results     此次权限请求的全部结果
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
        //根据requestCode匹配请求
        for (int index = 0; index < requestCodes.size(); index++) {
            // Indexes the list while bounding the loop by the set's size, relying on both holding
            // the same number of entries. Codes are unique, so at most one request matches.
            PermissionRequest request = requests.get(index);
            if (request.getRequstCode() == requestCode) {
                // There is no HashSet.remove(int), so the code is autoboxed and removed by value.
                // The code is freed before the listener runs, so the listener may request again
                // with the same code.
                requestCodes.remove(requestCode);
                requests.remove(index);
                if (request.getReslutListener() != null) {
                    request.getReslutListener().onFinish(permissions, results);
                }
            }
        }
    }


    /**
     * 获取权限申请的结果
     *
     * @return 此方法返回的是 权限申请成功与否。所以无需再用再次判断
     */
    public int[] getPermissionStatus(String[] permissions, Context context) {
        // Each entry is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), in input order. An empty
        // input gives an empty array.
        int[] intResult = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            intResult[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
        }
        return intResult;
    }

    /**
     * Stops at the first missing permission. An empty array returns true; a null context returns
     * false for any non-empty array.
     */
    public boolean hadAllPermissions(String[] Permissions, Context context) {
        for (String Permission : Permissions) {
            if (!hasPermission(context, Permission)) {
                return false;
            }
        }
        return true;
    }

    public synchronized boolean hasPermission(@Nullable Context context, @NonNull String Permission) {
        // A null context counts as not granted instead of throwing.
        if (context != null) {
            return ContextCompat.checkSelfPermission(context,
                    Permission) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }


    /**
     * True from the moment a request with this code is queued until onRequestPermissionsResult
     * handles it.
     */
    public  boolean requestPermissioning(int requstCode){
        return requestCodes.contains(requstCode);
    }
}
