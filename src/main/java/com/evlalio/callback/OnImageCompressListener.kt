/*
 * Callbacks reporting when an image compression starts, its output file, or its failure.
 */
package com.evlalio.callback

import java.io.File

/**
 * Both result parameters are nullable, so implementers must check them.
 */
interface OnImageCompressListener {
    /**
     * 开始压缩
     */
    fun onStart()

    /**
     * 压缩成功
     */
    fun onSuccess(file: File?)

    /**
     * 压缩失败
     */
    fun onError(e: Throwable?)
}
