/*
 * Builds ExoPlayer media sources for a video path or address and manages the disk cache used for
 * remote playback. buildDataSource plays an existing local file directly and otherwise streams
 * through a SimpleCache. That cache lives in the Video folder under the external cache directory
 * and is created once and shared through the companion object. deleteAllCache and getDiskCacheSize
 * walk the same folder recursively to remove or total its files, and getDefault hands out the
 * shared manager instance.
 */
package cn.weldalia.exoplayer2lib

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class MediaPlayerManager {
    private var mUserAgent: String = javaClass.simpleName

    /**
     * Creates a [MediaSource] instance to be used by a player to load the media.
     */
    fun buildDataSource(context: Context, uri: String): MediaSource {
        // The user agent is rebuilt from the package name on every call and used by both the local
        // and the HTTP factory.
        mUserAgent = Util.getUserAgent(context, context.packageName)
        val videoFile = File(uri)
        // A string naming an existing file is played from disk without caching; anything else is
        // parsed as a URI and fetched over HTTP.
        if (videoFile.exists()) {
            val dataSourceFactory = DefaultDataSourceFactory(context, mUserAgent)
            return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(videoFile))
        } else {
            // HTTP 协议
            val dataSourceFactory = DefaultHttpDataSourceFactory(mUserAgent)

            // The cache is kept in the companion object, so every call shares one SimpleCache for
            // the folder; least-recently-used entries are evicted beyond 1 GiB (1 × 1024 × 1024 ×
            // 1024 bytes).
            if (mSimpleCache == null) {
                // 缓存：1024 * 1024 * 1024
                mSimpleCache = SimpleCache(getDiskCacheDirectory(context), LeastRecentlyUsedCacheEvictor(1L * 1024 * 1024 * 1024), ExoDatabaseProvider(context))
            }

            // CacheDataSourceFactory serves cached bytes first and falls back to the HTTP factory,
            // storing what it downloads in the cache.
            return ProgressiveMediaSource.Factory(CacheDataSourceFactory(mSimpleCache!!, dataSourceFactory)).createMediaSource(Uri.parse(uri))
        }
    }

    /**
     * 缓存路径
     * @param context Context
     */
    @Suppress("SameParameterValue")
    private fun getDiskCacheDirectory(context: Context): File {
        return File(context.externalCacheDir, DISK_CACHE_DIR_NAME)
    }

    /**
     * 删除所有缓存文件
     *
     * @param context Context
     */
    @Throws(IOException::class)
    fun deleteAllCache(context: Context) {
        val diskCacheDirectory = getDiskCacheDirectory(context)
        // A missing or empty folder returns early; the Video folder itself is kept and only its
        // contents are removed.
        if (!diskCacheDirectory.exists()) return
        val files = diskCacheDirectory.listFiles()
        if (files.isNullOrEmpty()) return
        // Files and subdirectories inside the directory are deleted, including their contents.
        for (file in files) {
            deleteVideoCache(file)
        }
    }

    /**
     * 删除视频缓存
     *
     * @param file File
     */
    @Throws(IOException::class)
    private fun deleteVideoCache(file: File) {
        // Children are deleted first because File.delete cannot remove a directory that still has
        // entries; each result is only logged, never thrown.
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteVideoCache(it) }
        }
        if (file.exists()) {
            val delete = file.delete()
            Log.e(javaClass.simpleName, "删除视频缓存：${file.path}\t删除状态：$delete")
        }
    }

    /**
     *获取exo缓存大小
     */
    fun getDiskCacheSize(context: Context): Long {
        var size: Long = 0
        val file = getDiskCacheDirectory(context)
        try {
            // Any exception leaves the result at 0, because size is assigned only after the call
            // returns.
            size = if (file.isDirectory) {
                getFileSizes(file)
            } else {
                getFileSize(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 取得文件夹大小
     */
    private fun getFileSizes(f: File): Long {
        var size: Long = 0
        val flist = f.listFiles()
        if (flist != null) {
            for (aFlist in flist) {
                // Subfolders add their recursive total; a file whose size cannot be read is
                // skipped instead of ending the walk.
                size += if (aFlist.isDirectory) {
                    getFileSizes(aFlist)
                } else {
                    try {
                        getFileSize(aFlist)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        continue
                    }
                }
            }
        }
        return size
    }

    /**
     * 取得文件大小
     */
    @Throws(IOException::class)
    private fun getFileSize(f: File): Long {
        var size: Long = 0
        if (f.exists()) {
            // The size is the stream's available() count, and use closes the stream afterwards; a
            // missing file counts as 0.
            FileInputStream(f).use { fis ->
                size = fis.available().toLong()
            }
        }
        return size
    }

    companion object {
        // exo-player视频缓存，本地文件直接播放，缓存文件存在externalCacheDir/Video/...下
        private const val DISK_CACHE_DIR_NAME = "Video"
        // 视频缓存实例
        @Volatile
        private var mSimpleCache: SimpleCache? = null
        // 单例
        @Volatile
        private var INSTANCES: MediaPlayerManager? = null
        fun getDefault() =
            INSTANCES ?: synchronized(this) {
                MediaPlayerManager().also {
                    INSTANCES = it
                }
            }
    }
}
