/*
 * Callbacks for each stage of an update: the check's start and result, download failure, progress
 * and finished file path, and the user's defer or cancel choices.
 */
package com.evlalio.until.update.listener;

/**
 * 检查升级与下载安装过程的回调
 */
public interface UpdateListener {
    void onCheckUpdateBegin();

    void onCheckUpdateFinished(boolean success, String msg);

    void onConfigUpdate();

    void onDownFailure(String errorInfo);

    void onDownLoading(long current, long total, boolean isUploading);

    void onDownSuccess(String filePath);

    void onUpdateBackGround();

    void onCancleInstall();

    void onCancleUpdate();
}
