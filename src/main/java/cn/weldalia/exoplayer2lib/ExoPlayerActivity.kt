/*
 * Plays one progressive video in a PlayerView, taking its address from the MEDIA_URI extra set by
 * startPlayer or falling back to a built-in default. The lazily built player is attached to the
 * view in onCreate. Each onResume saves the window index and position, then playbackVideo stops
 * the player, seeks back to them and prepares a fresh source from MediaPlayerManager. onPause only
 * stops the player and onDestroy releases it. OnVideoEventListener shows the loading bar while
 * buffering, restarts the source when it ends and clears the saved position on errors.
 */
package cn.weldalia.exoplayer2lib

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.Util
import com.weldalia.common.utils.HHTipUtils
import kotlin.math.max

/**
 * Video 播放器
 */
class ExoPlayerActivity : AppCompatActivity() {

    private lateinit var mediaPlayerView: PlayerView
    private lateinit var mediaVideoProgress: ContentLoadingProgressBar

    /**
     * Default address, used when the launching intent carries no MEDIA_URI extra.
     */
    private var mediaUri = "http://wxsnsdy.tc.qq.com/105/20210/snsdyvideodownload?filekey=30280201010421301f0201690402534804102ca905ce620b1241b726bc41dcff44e00204012882540400&bizid=1023&hy=SH&fileparam=302c020101042530230204136ffd93020457e3c4ff02024ef202031e8d7f02030f42400204045a320a0201000400"
    /**
     * clearPlaybackProgress sets this to C.INDEX_UNSET, which makes playbackVideo skip the seek
     * and let prepare reset the position.
     */
    private var mStartPosition = 0// 当前播放资源索引
    private var mPlaybackProgressPosition = 0L// 当前播放资源进度
    /**
     * Assigned only when the content type is TYPE_OTHER; the listener prepares it again on
     * STATE_ENDED.
     */
    private lateinit var mMediaSource: MediaSource

    private val mTrackSelectionFactory by lazy { AdaptiveTrackSelection.Factory() }
    /**
     * Built on first access, which happens in onCreate when it is attached to the view; it uses an
     * adaptive track selector and the default load control.
     */
    private val mPlayer by lazy {
        ExoPlayerFactory.newSimpleInstance(
            this,
            DefaultRenderersFactory(this),
            DefaultTrackSelector(mTrackSelectionFactory),
            DefaultLoadControl()
        )
    }
    private val mOnVideoEventListener by lazy { OnVideoEventListener() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exoplayer)
        mediaPlayerView = findViewById(R.id.media_player_view)
        mediaVideoProgress = findViewById(R.id.media_video_progress)

        if (intent != null && intent.hasExtra(MEDIA_URI)) {
            // The Kotlin literal is two backslashes, so each doubled backslash in the path becomes
            // a forward slash; a null extra becomes an empty string.
            mediaUri = intent.getStringExtra(MEDIA_URI).orEmpty().replace("\\\\", "/")
        }

        mediaPlayerView.player = mPlayer
        mPlayer.addListener(mOnVideoEventListener)
    }

    override fun onResume() {
        super.onResume()
        // Captures where playback stood before playbackVideo clears it; on the first resume this
        // is window 0, and a negative content position is clamped to 0.
        updatePlaybackProgress()
        playbackVideo()
    }

    override fun onPause() {
        super.onPause()
        // Because the player is stopped here, each return to the screen goes through onResume,
        // which builds a new media source.
        mPlayer.stop()
    }

    override fun onDestroy() {
        mPlayer.removeListener(mOnVideoEventListener)
        mPlayer.release()
        super.onDestroy()
    }

    /**
     * 播放视频
     */
    private fun playbackVideo() {
        // The fields are copied to locals first because clearPlaybackProgress resets them and
        // stops the player.
        val startPosition = mStartPosition
        val playbackProgressPosition = mPlaybackProgressPosition
        clearPlaybackProgress()

        val haveStartPosition = startPosition != C.INDEX_UNSET
        if (haveStartPosition) {
            mPlayer.seekTo(startPosition, playbackProgressPosition)
        }
        val uri = Uri.parse(mediaUri)
        val inferContentType = Util.inferContentType(uri, null)
        // Only progressive media is played; DASH, HLS and SmoothStreaming types are only logged.
        if (inferContentType == C.TYPE_OTHER) {
            mMediaSource = MediaPlayerManager.getDefault().buildDataSource(this, mediaUri)
            // With a saved position, resetPosition is false, so the seek above is kept, while
            // resetState true drops the previous source's state. Example: resuming at window 0 and
            // 12000 ms seeks there and prepares without going back to 0.
            mPlayer.prepare(mMediaSource, !haveStartPosition, true)
            mPlayer.playWhenReady = true
        } else {
            Log.e(javaClass.simpleName, "播放媒体资源出错，类型不支持，错误类型：$inferContentType")
        }
    }

    /**
     * 更新播放进度
     */
    private fun updatePlaybackProgress() {
        mStartPosition = mPlayer.currentWindowIndex
        mPlaybackProgressPosition = max(0, mPlayer.contentPosition)
    }

    /**
     * 清除播放进度并停止播放
     */
    private fun clearPlaybackProgress() {
        mStartPosition = C.INDEX_UNSET
        mPlaybackProgressPosition = C.TIME_UNSET
        mPlayer.stop()
    }

    /**
     * 播放过程监听
     */
    private inner class OnVideoEventListener : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_BUFFERING) {
                mediaVideoProgress.show()
            } else {
                mediaVideoProgress.hide()
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // When playback stops because the end was reached, the same source is prepared again
            // from the start and played, so the video loops.
            if (!isPlaying && mPlayer.playbackState == Player.STATE_ENDED) {
                mPlayer.prepare(mMediaSource)
                mPlayer.playWhenReady = true
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            mediaVideoProgress.hide()
            // Sets the saved index to INDEX_UNSET and stops the player before the error toast is
            // shown.
            clearPlaybackProgress()
            HHTipUtils.getInstance().showToast(baseContext, "播放出现错，${error.message}！")
        }
    }

    companion object {
        private const val MEDIA_URI = "MEDIA_URI"

        /**
         * 播放器
         */
        fun startPlayer(context: Context, mediaUri: String) {
            Intent(context, ExoPlayerActivity::class.java).apply {
                // The address travels as the MEDIA_URI extra that onCreate reads.
                putExtra(MEDIA_URI, mediaUri)
                context.startActivity(this)
            }
        }
    }
}
