/*
 * Streams 16-bit PCM frames from an AudioCaptor to the base class and to an optional frame
 * listener, and drops frames that the optional silence detector reports. init, start, stop and
 * release are posted to workHandler, so they run one at a time in call order on its thread. Frames
 * arrive on AudioExecutor's audio thread through onAudioFrameCaptured. mFrameCaptureStart links
 * the two: start sets it, stop clears it, and frames seen while it is false are not delivered.
 */
package com.youdao.audio.recorder;

import android.util.Log;

import com.youdao.audio.common.AudioChunkWrapper16bit;
import com.youdao.audio.common.AudioConsts;
import com.youdao.audio.common.AudioExecutor;
import com.youdao.audio.common.IAudioer;
import com.youdao.audio.common.SimpleSilenceDetector;

import java.io.File;

/**
 * 输出 PCM数据流的 录音机
 */
public class AudioDefaultPcmStreamRecorder extends AudioRecorder implements AudioCaptor.OnAudioFrameCapturedListener {

    private static final String TAG = "PcmStreamRecorder";

    private final AudioRecordConfig mConfig;
    private AudioCaptor mAudioCaptor;
    private OnAudioFrameRecordListener mListener;
    private SimpleSilenceDetector mSimpleSilenceDetector;
    /**
     * Written on the work thread and read on the audio thread, hence volatile.
     */
    private volatile boolean mFrameCaptureStart;
    private SilenceDetectorConfig.OnSilenceListener mSilenceListener;
    private SilenceDetectorConfig mSilenceDetectorConfig;

    public AudioDefaultPcmStreamRecorder(AudioRecordConfig _config, File file, long _silenceTimeThreshold, OnAudioRecordListener _onAudioRecordListener) {
        mConfig = initConfig(_config);
        setOnAudioRecordListener(_onAudioRecordListener);
        // Silence detection is set up only for a threshold above NO_SILENCE_CONFIG, and silence
        // then goes to this recorder's own onSilence.
        if (_silenceTimeThreshold > SilenceDetectorConfig.NO_SILENCE_CONFIG) {
            initSilenceConfig(new SilenceDetectorConfig(_silenceTimeThreshold, new SilenceDetectorConfig.OnSilenceListener() {
                @Override
                public void onSilence(long silenceTime) {
                    AudioDefaultPcmStreamRecorder.this.onSilence(silenceTime);
                }
            }));
        }
        init();
    }

    public AudioDefaultPcmStreamRecorder(AudioRecordConfig _config, OnAudioFrameRecordListener _listener, SilenceDetectorConfig _silenceDetectorConfig) {
        mConfig = initConfig(_config);
        mListener = _listener;
        // A null config leaves the detector null, so every 16-bit frame is delivered.
        initSilenceConfig(_silenceDetectorConfig);
        init();
    }

    private void initSilenceConfig(SilenceDetectorConfig _silenceDetectorConfig) {
        mSilenceDetectorConfig = _silenceDetectorConfig;
        if (mSilenceDetectorConfig != null) {
            mSimpleSilenceDetector = new SimpleSilenceDetector(mSilenceDetectorConfig.getSilenceTimeThreshold());
            // The detector is built even when the config's listener is null, and it still tracks
            // every frame.
            mSilenceListener = mSilenceDetectorConfig.getListener();
        }
    }

    private AudioRecordConfig initConfig(AudioRecordConfig _config) {
        AudioRecordConfig config;
        // A null config falls back to AudioRecordConfig.DEFAULT.
        if (null == _config) {
            config = AudioRecordConfig.DEFAULT;
        } else {
            config = _config;
        }
        return config;
    }

    @Override
    public void onAudioFrameCaptureStopped() {
    }

    @Override
    public void onAudioFrameCaptured(final byte[] audioData, final int readResult) {
        Log.d(TAG, "onAudioFrameCaptured -- " + System.currentTimeMillis());
        // Frames that come before start, after stop, or from a config other than 16-bit are
        // neither checked nor delivered, though audioChunkEnd below still runs for them.
        if (mFrameCaptureStart && mConfig.bitsPerSample() == AudioConsts.Recorder.BITS_PER_SAMPLE_16_BIT) {

            // The chunk wraps the captor's reused buffer, and setReadResult marks how many bytes
            // of it are valid.
            final AudioChunkWrapper16bit.Bytes audioChunk = new AudioChunkWrapper16bit.Bytes(audioData);
            audioChunk.setReadResult(readResult);
            if (null != mSimpleSilenceDetector) {
                long silence = mSimpleSilenceDetector.checkSilence(audioChunk);
                mSimpleSilenceDetector.audioChunkStart();
                // A result above NO_SILENCE_FOUND with a listener set swallows the frame, and a
                // result of 0 or more is also reported as silence time. NO_SILENCE_FOUND, or no
                // listener, passes the frame on.
                if (silence > SimpleSilenceDetector.NO_SILENCE_FOUND && null != mSilenceListener) {
                    if (silence > SimpleSilenceDetector.SILENCE_NO_FIRST_FOUND) {
                        mSilenceListener.onSilence(silence);
                    }
                    // This path calls audioChunkEnd itself, because the return skips the call at
                    // the end of the method.
                    mSimpleSilenceDetector.audioChunkEnd();
                    return;
                }
            }

            // The base class hook gets the chunk first, then the frame listener, both on the audio
            // thread.
            onAudioFrameRecorded(audioChunk);
            if (mListener != null) {
                mListener.onAudioFrameRecorded(audioChunk);
            }
        }

        if (null != mSimpleSilenceDetector) {
            mSimpleSilenceDetector.audioChunkEnd();
        }
    }

    @Override
    protected void init() {
        // The captor is built on the work thread, and the outcome is reported through onInit or
        // through onError with ERROR_INIT_FAIL.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                mAudioCaptor = new AudioCaptor();
                mAudioCaptor.setOnAudioFrameCapturedListener(AudioDefaultPcmStreamRecorder.this);
                if (mAudioCaptor.initCapture(mConfig)) {
                    onInit();
                } else {
                    onError(AudioErrorCode.ERROR_INIT_FAIL);
                }
            }
        });
    }

    @Override
    public void start() {
        // After release has run, calls return without posting anything.
        if (isReleased) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Set before capture starts so the first frames from the loop are not dropped.
                mFrameCaptureStart = true;    //给标志位置true，开始录音
                // onStart fires only when capture really started; a second start without a stop
                // gets false and no callback.
                if (mAudioCaptor.startCapture()) {
                    onStart();
                }
            }
        });

    }

    @Override
    public void stop() {
        if (isReleased) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before stopping, so a frame from the loop's last read is dropped rather
                // than delivered.
                mFrameCaptureStart = false;
                if (mAudioCaptor.stopCapture()) {
                    onStop();
                }
                Log.d(TAG, "stop -- " + System.currentTimeMillis());
            }
        });
    }

    @Override
    public void stop(final IAudioer.OnStopListener listener) {
        if (isReleased) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                mFrameCaptureStart = false;
                Log.d(TAG, "stop -- " + System.currentTimeMillis());
                if (mAudioCaptor.stopCapture()) {
                    // The listener hears onStop on the UI thread, and only when capture had been
                    // running.
                    AudioExecutor.executeInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStop();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean isStarted() {
        // False before the posted init has run, or once released.
        if (!isReleased && mAudioCaptor != null) {
            return mAudioCaptor.isCaptureStarted();
        }
        return false;
    }

    @Override
    public void release() {
        if (isReleased) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The captor is released before the looper quits, and posts that come after this
                // task are not run.
                mAudioCaptor.releaseCapture();
                workHandler.getLooper().quit();
                isReleased = true;

                onRelease();
            }
        });
    }

}
