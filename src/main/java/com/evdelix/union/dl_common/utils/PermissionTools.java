/*
 * Requests runtime permissions for phone state, storage or location and reports the outcome to the
 * caller's IPermissionCallback. Each request method checks the permission first. If it is held,
 * onPermissionSuccess runs at once; otherwise the callback is stored under its request code and
 * the system is asked. The host activity must pass the system's result to
 * onRequestPermissionsResult, which looks the callback up by code, fires success or failure, and
 * removes it. The Activity from the latest request is kept for re-checking storage grants.
 */
package com.evdelix.union.dl_common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evdelix.union.dl_common.common.CompatibleAndroidxAndV4Utils;

import java.util.HashMap;
import java.util.Map;

public class PermissionTools {

    /**
     * Distinct codes route each result to its own case below. The callback map is keyed by these
     * codes, so a second request with the same code replaces an earlier pending callback, and that
     * earlier callback is then never called.
     */
    private static final int GPS_REQUEST_CODE = 5551;
    private static final int STORAGE_REQUEST_CODE = 5552;
    private static final int READ_PHONE_REQUEST_CODE = 5553;

    private static PermissionTools mInstance;
    private Map<Integer, IPermissionCallback> mCallbacks = new HashMap<>();
    private Activity mActivity;

    private PermissionTools() {
    }

    public static PermissionTools getInstance() {
        synchronized (PermissionTools.class) {
            if (mInstance == null)
                synchronized (PermissionTools.class) {
                    mInstance = new PermissionTools();
                }
        }
        return mInstance;
    }

    public void requestReadPhonePermission(Activity activity, IPermissionCallback callback) {
        // Stored before any check so that onRequestPermissionsResult, which returns early while
        // this is null, can act and can re-check permissions against it.
        mActivity = activity;
        if (!checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            //未授权,申请授权
            requestPermission(activity, new String[]{
                    Manifest.permission.READ_PHONE_STATE}, READ_PHONE_REQUEST_CODE, callback);

        } else {
            // Already granted: the callback runs synchronously here and nothing is stored in
            // mCallbacks.
            callback.onPermissionSuccess();
        }
    }

    public void requestStoragePermission(Activity activity, IPermissionCallback callback) {
        mActivity = activity;
        // Both storage permissions must be held to skip the request; if either is missing, both
        // are requested together.
        if (!checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //未授权,申请授权
            requestPermission(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE, callback);

        } else {
            callback.onPermissionSuccess();
        }
    }

    public void requestGpsPermission(Activity activity, IPermissionCallback callback) {
        mActivity = activity;

        // Order matters here: the GPS result case reads only grantResults[0], which is coarse
        // location.
        final String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        if (!checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
                !checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            //未授权,申请授权
            requestPermission(activity, permissions,
                    GPS_REQUEST_CODE, callback);

        } else {
            callback.onPermissionSuccess();
        }
    }


    public void requestPermission(Activity activity, String[] permissions, int requestCode, IPermissionCallback callback) {
        // The callback is stored before the system call so that it is in place whenever the result
        // is delivered.
        mCallbacks.put(requestCode, callback);
        CompatibleAndroidxAndV4Utils.requestPermissions(activity, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("onRequestPermissionsResult");
        // Results are ignored until mActivity is set by one of the request methods.
        if (mActivity == null) {
            LogUtil.d("init no call, can not call onRequestPermissionsResult");
            return;
        }
        if (permissions == null || permissions.length == 0) {
            return;
        }

        switch (requestCode) {
            case GPS_REQUEST_CODE: {
                IPermissionCallback callback = mCallbacks.get(GPS_REQUEST_CODE);
                // Only the first entry decides the outcome, so coarse location granted with fine
                // location denied counts as success.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.onPermissionSuccess();
                        mCallbacks.remove(GPS_REQUEST_CODE);
                    }
                } else {
                    if (callback != null) {
                        callback.onPermissionFail();
                        mCallbacks.remove(GPS_REQUEST_CODE);
                    }
                }
                break;
            }
            case STORAGE_REQUEST_CODE: {
                IPermissionCallback callback = mCallbacks.get(STORAGE_REQUEST_CODE);
                // Likewise only WRITE_EXTERNAL_STORAGE, the first permission requested, decides; a
                // denied READ_EXTERNAL_STORAGE on its own still reports success.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.onPermissionSuccess();
                        mCallbacks.remove(STORAGE_REQUEST_CODE);
                    }
                } else {
                    if (callback != null) {
                        callback.onPermissionFail();
                        mCallbacks.remove(STORAGE_REQUEST_CODE);
                    }
                }
                break;
            }
            case READ_PHONE_REQUEST_CODE: {
                IPermissionCallback callback = mCallbacks.get(READ_PHONE_REQUEST_CODE);
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.onPermissionSuccess();
                        mCallbacks.remove(READ_PHONE_REQUEST_CODE);
                    }
                } else {
                    if (callback != null) {
                        callback.onPermissionFail();
                        mCallbacks.remove(READ_PHONE_REQUEST_CODE);
                    }
                }
                break;
            }
            // Reached for any other request code. Each permission is matched by name, and the
            // outcome goes to the callback stored under the phone or storage code, if one is
            // pending.
            default: {
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.READ_PHONE_STATE)) {
                        IPermissionCallback callback = mCallbacks.get(READ_PHONE_REQUEST_CODE);
                        // Here the result at the same index as the permission is used, not always
                        // the first one.
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (callback != null) {
                                callback.onPermissionSuccess();
                                mCallbacks.remove(READ_PHONE_REQUEST_CODE);
                            }
                        } else {
                            if (callback != null) {
                                callback.onPermissionFail();
                                mCallbacks.remove(READ_PHONE_REQUEST_CODE);
                            }
                        }

                    } else if (TextUtils.equals(permissions[i], Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || (TextUtils.equals(permissions[i], Manifest.permission.READ_EXTERNAL_STORAGE))) {
                        IPermissionCallback callback = mCallbacks.get(STORAGE_REQUEST_CODE);
                        // The storage outcome comes from re-checking both permissions on mActivity
                        // rather than from grantResults. The callback is removed after it fires,
                        // so when both storage permissions appear in the array, the second match
                        // finds no callback and does nothing.
                        if (checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                checkPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (callback != null) {
                                callback.onPermissionSuccess();
                                mCallbacks.remove(STORAGE_REQUEST_CODE);
                            }
                        } else {
                            if (callback != null) {
                                callback.onPermissionFail();
                                mCallbacks.remove(STORAGE_REQUEST_CODE);
                            }
                        }


                    }
                }

                break;
            }
        }
    }

    /**
     * Returns true only when the compatibility helper reports PERMISSION_GRANTED for this
     * permission.
     */
    public boolean checkPermission(Activity activity, String permission) {
        return CompatibleAndroidxAndV4Utils.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }


}
