/*
 * Records audio from the default source with the AAC encoder into timestamped files in one
 * directory, through a single shared instance. prepareAudio creates the directory and a fresh
 * file, starts the recorder, marks it prepared and notifies the listener. While recording,
 * getVoiceLevel samples loudness. release stops the recorder, and cancel also deletes the file.
 * The current path and name are kept between calls so callers can read them once recording ends.
 */
package com.evlalio.media;

import android.media.MediaRecorder;

import com.evlalio.until.SharedUtils;
import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;

import java.io.File;

public class AudioManager {

    private MediaRecorder mRecorder;
    private String mDirString;
    private String mCurrentFilePathString;
    private String mCurrentFileName;
    private boolean isPrepared;//准备完成
    private static AudioManager mInstance;

    public interface AudioStageListener {
        void wellPrepared();
    }

    public AudioStageListener mListener;

    public void setOnAudioStageListener(AudioStageListener mListener) {
        this.mListener = mListener;
    }

    private AudioManager(String dirString) {

        mDirString = dirString;
    }

    //单列模式
    public static AudioManager getInstance(String dirString) {
        // Only the first call's directory is used; later calls return the existing instance
        // whatever directory they pass.
        if (mInstance == null) {
            synchronized (AudioManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioManager(dirString);
                }
            }
        }
        return mInstance;
    }

    // 准备
    public void prepareAudio() {
        try {
            // Cleared first so getVoiceLevel reports the minimum level while a new recorder is
            // being set up, or after setup fails.
            isPrepared = false;
            File dir = new File(mDirString);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = generalFileName();
            File file = new File(dir, fileName);
            // A leftover file with the same name is removed so the recording starts from an empty
            // file.
            if (file.exists()) {
                file.delete();
            }
            mCurrentFilePathString = file.getAbsolutePath();
            mCurrentFileName = file.getName();
            mRecorder = new MediaRecorder();
            mRecorder.setOutputFile(file.getAbsolutePath());

            mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            YLog.writeLog("MediaRecorder prepare");

            mRecorder.prepare();
            YLog.writeLog("MediaRecorder start");
            mRecorder.start();
            YLog.writeLog("MediaRecorder start finish");


            // Set only after start() returns; any exception above skips this and the listener call
            // and is only logged.
            isPrepared = true;
            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (Exception e) {
            YLog.writeLog("MediaRecorder :"+e.toString());
        }

    }

    private String generalFileName() {
        String fileName = "UV" + SharedUtils.getUid(AppContext.getContext()) + "_" + System.currentTimeMillis() + ".mp3";
        return fileName;
    }

    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            try {
                if (mRecorder!=null) {
                    // Scales the recorder's peak amplitude (0 to 32767) into 1..maxLevel. For
                    // example, maxLevel 7 with amplitude 16384 gives 7*16384/32768 + 1 = 4.
                    // Returns 1 when not prepared or on error.
                    return maxLevel * mRecorder.getMaxAmplitude() / 32768 + 1;
                }
            } catch (Exception e) {
                YLog.writeLog("getVoiceLevel:"+e.toString());
            }
        }
        return 1;
    }

    //释放资源
    public void release() {
        if (mRecorder!=null) {
            try {
                // Stop, reset and release run in that order; nulling the field afterwards makes a
                // later release a no-op.
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }catch (Exception e) {
                YLog.writeLog("释放录音资源:"+e.toString());
                mRecorder.release();
            }
        }

    }

    //取消释放资源
    public void cancel() {
        // Releasing first stops the recorder writing to the file before it is deleted.
        release();
        deleteVoiceFile();
    }

    public void deleteVoiceFile() {
        if (mCurrentFilePathString != null) {
            File file = new File(mCurrentFilePathString);
            if (file.exists()) {
                YLog.writeLog("删除录音资源:");
                file.delete();
            }
            // Only the path is cleared; getCurrentFileName keeps returning the deleted file's name
            // until the next prepareAudio.
            mCurrentFilePathString = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePathString;
    }

    public String getCurrentFileName() {
        return mCurrentFileName;
    }

}
