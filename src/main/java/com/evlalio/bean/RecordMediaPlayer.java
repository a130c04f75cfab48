/*
 * Handles audio recordings through one process-wide instance. Both totalTime methods measure a
 * file's length with their own short-lived MediaPlayer, one by blocking and one through
 * prepareAsync and a callback. playVoice and stopVoice share one player in mPlayer and one
 * animation in animationDrawable. playVoice works as a toggle: with no player it creates one,
 * prepares and starts it, and shows an animated icon; with a player already present it calls
 * stopVoice instead. When playback completes, fails or is stopped while playing, the player is
 * released and mPlayer is cleared, so the next playVoice call starts fresh.
 */
package com.evlalio.bean;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.callback.OnDurationTime;
import com.evlalio.until.log.YLog;

public class RecordMediaPlayer {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static RecordMediaPlayer mInstance = null;
    private MediaPlayer mPlayer = null;

    public static RecordMediaPlayer getInstance() {
        if (null == mInstance) {
            synchronized (RecordMediaPlayer.class) {
                if (null == mInstance) {
                    mInstance = new RecordMediaPlayer();
                }
            }
        }
        return mInstance;
    }

    /**
     * Shared by the prepared callback, the completion callback and stopVoice.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Returns the duration reported by getDuration, or 0 if any step throws; prepare() blocks the
     * caller, and the finally block releases the player in every case.
     */
    public int totalTime(String path) {
        int duration = 0;
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();  // might take long! (for buffering, etc)
            duration = mediaPlayer.getDuration();
            YLog.writeLog("录音时长" + duration);
        } catch (Exception e) {
            YLog.writeLog("MediaPlayer:" + e.toString());
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        return duration;
    }

    /**
     * 异步回调获取资源时长，避免在主线程中处理，这将导致UI线程的阻塞
     */
    public void totalTime(String path, final int position, final OnDurationTime time) {
        // position is passed unchanged to the callback so the caller can match each result to its
        // list item.
        MediaPlayer mediaPlayer = null;
        try {

            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(mp -> {
                if (time != null) {
                    time.durationTime(position, mp.getDuration());
                    mp.release();
                }
            });
            // Returns at once; the duration arrives later through the prepared listener.
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            // Failures before prepareAsync, such as a bad path in setDataSource, release the
            // player here and no callback is made.
            YLog.writeLog("MediaPlayer:" + e.toString());
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    }

    public void playVoice(Context mContext, String filePath, ImageView imageView) {
        try {
            // A null mPlayer means nothing is playing, so a new player is built; otherwise this
            // call stops the current one.
            if (null == mPlayer) {
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.reset();
                mPlayer.setDataSource(filePath);
                mPlayer.setOnPreparedListener(mp -> {
                    // Playback starts only after asynchronous preparation, and the drawable is
                    // read back after setting animation_voice_play so it can be cast to
                    // AnimationDrawable.
                    mPlayer.start();
                    imageView.setImageResource(R.drawable.animation_voice_play);
                    animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    animationDrawable.start();
                });
                mPlayer.prepareAsync();

                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            // The one-second pause runs on the thread that delivers the completion
                            // callback.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mPlayer.release();//释放资源
                        // Clearing the field lets the next playVoice call build a new player
                        // instead of stopping one.
                        mPlayer = null;
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                            animationDrawable = null;
                        }
                        imageView.setImageResource(R.drawable.voice_play_3);
                    }
                });
            } else {
                stopVoice(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the player is released and cleared, so the next call starts from a
            // clean state.
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = null;
        }
    }

    /**
     * 停止播放语音
     */
    public void stopVoice(ImageView imageView) {
        try {
            if (null == mPlayer) {
                return;
            }
            // Stop and release happen only while playing; otherwise mPlayer is kept as it is.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                // The drawable is read from the ImageView, which shows the animation set by
                // playVoice, rather than taken from the field.
                animationDrawable = (AnimationDrawable) imageView
                        .getDrawable();
                if (null != animationDrawable && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                imageView.setImageResource(R.drawable.voice_play_3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
