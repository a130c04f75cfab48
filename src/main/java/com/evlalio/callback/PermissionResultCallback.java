package com.evlalio.callback;

/**
 * One of these two methods reports the permission request outcome.
 */
public interface PermissionResultCallback {
    void onPermissionGranted();
    void onPermissionDenied();
}
