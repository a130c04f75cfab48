package com.evlalio.until.update.listener;

import java.io.File;

/**
 * 下载进度回调
 */
public interface DownloadProgressListener {
    void start();

    /**
     * @param bytesRead     已读字节数
     * @param contentLength 总长度，未知时为 -1
     * @param done          是否读完
     */
    void downloading(long bytesRead, long contentLength, boolean done);

    void done(File file);

    void error(String errorMsg);

    void cancel();
}
