/*
 * Reports a permission request's outcome as success or failure.
 */
package com.evdelix.union.dl_common.utils;

public interface IPermissionCallback {
    void onPermissionSuccess();

    void onPermissionFail();
}
