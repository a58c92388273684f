/*
 * Captures raw audio with an AudioRecord and hands each read buffer to a listener. initCapture
 * sizes the buffer and builds the recorder, and startCapture, stopCapture and releaseCapture all
 * use that recorder, so initCapture comes first. startCapture starts recording and submits
 * AudioCaptureRunnable to AudioExecutor's audio thread. That loop keeps reading into one reused
 * array until stopCapture sets mIsLoopExit. The two volatile flags are the state shared between
 * the calling thread and that loop.
 */
package com.youdao.audio.recorder;

import android.media.AudioRecord;
import android.util.Log;

import com.youdao.audio.common.AudioExecutor;
import com.youdao.audio.util.AudioUtil;

/**
 * 音频录制
 */
public class AudioCaptor {

    private static final String TAG = "AudioCaptor";

    private static final int SAMPLES_PER_FRAME = 1024;
    private AudioRecord mAudioRecord;

    /**
     * Read through isCaptureStarted from other threads; it turns true only after the read loop has
     * been submitted.
     */
    private volatile boolean mIsCaptureStarted = false;
    /**
     * Written by stopCapture on the caller's thread and polled by the loop on the audio thread; it
     * is volatile so the loop sees the change.
     */
    private volatile boolean mIsLoopExit = false;
    private int mMinBufferSize;
    private OnAudioFrameCapturedListener mAudioFrameCapturedListener;

    public boolean isCaptureStarted() {
        return mIsCaptureStarted;
    }

    public void setOnAudioFrameCapturedListener(OnAudioFrameCapturedListener listener) {
        mAudioFrameCapturedListener = listener;
    }

    public int getCaptorMinBufferSize() {
        return mMinBufferSize;
    }

    /**
     * Double the minimum, used both as the AudioRecord buffer and as the read array; a minimum of
     * 4096 bytes gives 8192.
     */
    public int getCaptorBufferSize() {
        return mMinBufferSize * 2;
    }

    public boolean initCapture(AudioRecordConfig config) {
        //首先计算所需缓冲区大小
        mMinBufferSize = AudioUtil.getMinBufferSize(config);
        // A bad configuration returns false before any recorder is built.
        if (mMinBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            Log.e(TAG, "Invalid parameter !");
            return false;
        }

        //audioSource 音频采集来源，mSampleRate 采样率，mChannelConfig 音频的声道数，
        // mFormat 采样精度，getCaptorBufferSize() 缓冲区大小
        mAudioRecord = new AudioRecord(config.source(), config.sampleRateInHz(), config.channelConfig(), config.encodingFormat(), getCaptorBufferSize());
        // The AudioRecord object is still kept in mAudioRecord even though it cannot record.
        if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {  // 初始化失败
            Log.e(TAG, "AudioRecord initialize fail !");
            return false;
        }

        return true;
    }

    public boolean startCapture() {
        if (mIsCaptureStarted) {
            Log.e(TAG, "Capture already started !");
            return false;
        }
        // Recording starts and the exit flag is reset before the loop is submitted, so a loop
        // after an earlier stop does not quit at once.
        mAudioRecord.startRecording();
        mIsLoopExit = false;
        //音频数据写入数据缓冲区中
        AudioExecutor.executeInAudioThread(new AudioCaptureRunnable());
        mIsCaptureStarted = true;
        Log.d(TAG, "Start audio capture success !  thread_name = " + Thread.currentThread().getName());
        return true;
    }

    public boolean stopCapture() {
        if (!mIsCaptureStarted) {
            return false;
        }

        // The loop sees the flag only once its current read returns.
        mIsLoopExit = true;  //退出录制线程循环
        if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.stop();
        }

        mIsCaptureStarted = false;
        Log.d(TAG, "Stop audio capture success !  thread_name = " + Thread.currentThread().getName());
        return true;
    }

    public void releaseCapture() {
        // Stopping first tells the read loop to exit before the recorder is released.
        if (mIsCaptureStarted) {
            stopCapture();
        }
        mAudioRecord.release();
        mAudioFrameCapturedListener = null;
    }

    private class AudioCaptureRunnable implements Runnable {

        @Override
        public void run() {
            // The same array is passed to the listener after every read, so a listener that keeps
            // data must copy it before the next read overwrites it.
            byte[] buff = new byte[getCaptorBufferSize()];     //原始数据缓存区，每次读取时复用
            int ret;
            //循环读取数据，只要不给mIsLoopExit置true，就会循环读取音频数据
            while (!mIsLoopExit) {
                ret = mAudioRecord.read(buff, 0, buff.length); // AudioRecord 缓冲区返回的数据
                Log.d(TAG, "ret = " + ret + ", buffer.length = " + buff.length + ",thread_name = " + Thread.currentThread().getName());
                // ret is the byte count read, and only the first ret bytes of buff are new. A dead
                // recorder ends the loop, as every later read fails too. Other error codes are only
                // logged and the loop keeps reading until mIsLoopExit is set.
                if (ret >= 0) {
                    // Read once, as releaseCapture() may clear it from another thread.
                    OnAudioFrameCapturedListener listener = mAudioFrameCapturedListener;
                    if (listener != null) {
                        listener.onAudioFrameCaptured(buff, ret);
                    }
                    Log.d("TAG", "Audio captured: " + buff.length);
                } else if (ret == AudioRecord.ERROR_INVALID_OPERATION) {
                    Log.e(TAG, "Error ERROR_INVALID_OPERATION");
                } else if (ret == AudioRecord.ERROR_BAD_VALUE) {
                    Log.e(TAG, "Error ERROR_BAD_VALUE");
                } else if (ret == AudioRecord.ERROR_DEAD_OBJECT) {
                    Log.e(TAG, "Error ERROR_DEAD_OBJECT");
                    break;
                } else if (ret == AudioRecord.ERROR) {
                    Log.e(TAG, "Error ERROR");
                }
            }

        }
    }

    public interface OnAudioFrameCapturedListener {
        /**
         * readResult is the number of valid bytes at the start of audioData.
         */
        void onAudioFrameCaptured(byte[] audioData, int readResult);
        void onAudioFrameCaptureStopped();
    }

}
