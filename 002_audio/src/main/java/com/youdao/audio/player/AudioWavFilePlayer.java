/*
 * Plays a WAV file through AudioPlayer, using the file given or test.wav on external storage when
 * the file is null. The constructor builds and initialises the player. start opens a
 * WavFileReader, starts the player and hands AudioExecutor a loop that feeds 2048-byte reads to
 * the player. stop sets a volatile flag that the loop checks, stops the player and closes the
 * file. release stops any playback that was started, releases the player and quits the thread
 * IAudioer created.
 */
package com.youdao.audio.player;

import android.os.Environment;

import com.youdao.audio.common.AudioExecutor;
import com.youdao.audio.common.IAudioer;
import com.youdao.audio.wav.WavFileReader;

import java.io.File;
import java.io.IOException;

public class AudioWavFilePlayer extends IAudioer {

    private static final String DEFAULT_TEST_FILE = Environment.getExternalStorageDirectory() + "/test.wav";
    private static final int SAMPLES_PER_FRAME = 1024;

    private final AudioPlayerConfig mConfig;

    private final File mFile;

    private AudioPlayer mAudioPlayer;

    private WavFileReader mWavFileReader;

    private volatile boolean mIsLoopExit = false;

    public AudioWavFilePlayer(AudioPlayerConfig _config, File _file) {
        mConfig = _config;
        if (null == _file) {
            // 如果没有传文件路径，使用默认的测试路径
            mFile = new File(DEFAULT_TEST_FILE);
        } else {
            mFile = _file;
        }
        // Runs only after mConfig is assigned, because init passes mConfig to initPlayer.
        init();
    }

    private Runnable mAudioPlayRunnable = new Runnable() {

        public void run() {
            // 播放线程
            final byte[] buff = new byte[SAMPLES_PER_FRAME * 2];
            // Ends when stop() sets the volatile flag or when the reader returns 0 or less. Only
            // the bytes read are played.
            int read;
            while (!mIsLoopExit && (read = mWavFileReader.readData(buff, 0, buff.length)) > 0) {
                mAudioPlayer.play(buff, 0, read);
            }
        }
    };

    @Override
    protected void init() {
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.initPlayer(mConfig);
    }

    @Override
    public void start() {
        mWavFileReader = new WavFileReader();
        // An IOException from openFile is printed, and start continues.
        try {
            mWavFileReader.openFile(mFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mAudioPlayer.startPlayer(mConfig);
        // The flag is cleared before the loop is queued, so a flag left set by an earlier stop
        // does not end the new playback at once.
        mIsLoopExit = false;
        AudioExecutor.executeInAudioThread(mAudioPlayRunnable);
    }

    @Override
    public void stop() {
        mIsLoopExit = true;
        mAudioPlayer.stopPlayer();
        try {
            mWavFileReader.closeFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop(OnStopListener listener) {

    }

    @Override
    public boolean isStarted() {
        return false;
    }

    /**
     * Stops a playback that is still running, then releases the player and ends the work thread.
     */
    @Override
    public void release() {
        // A non-null reader means start has run at least once.
        if (mWavFileReader != null) {
            stop();
        }
        mAudioPlayer.release();
        workHandler.getLooper().quit();
    }

    @Override
    public boolean isReleased() {
        return false;
    }

}
