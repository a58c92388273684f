/*
 * Records microphone audio through AudioCaptor and emits it as a WAV stream: the first frame
 * callback after start() yields the WAV header bytes in place of that callback's samples, and
 * later callbacks yield 16-bit PCM chunks, with frames dropped while the silence detector flags
 * them. The lifecycle calls init, start, stop and release are posted to workHandler, so they run
 * in submission order on one thread, while frame callbacks arrive from the captor. Each chunk goes
 * both to the base class's OnAudioRecordListener hook and to the optional frame listener.
 * Lifecycle results go through the base class hooks.
 */
package com.youdao.audio.recorder;

import android.util.Log;

import com.youdao.audio.common.AudioChunkWrapper;
import com.youdao.audio.common.AudioChunkWrapper16bit;
import com.youdao.audio.common.AudioConsts;
import com.youdao.audio.common.AudioExecutor;
import com.youdao.audio.common.IAudioer;
import com.youdao.audio.common.SimpleSilenceDetector;
import com.youdao.audio.wav.WavStreamHeader;

import java.io.File;

/**
 * 录音具体实现类
 *
 */
public class AudioDefaultWavStreamRecorder extends AudioRecorder
        implements AudioCaptor.OnAudioFrameCapturedListener {

    private static final String TAG = "WavStreamRecorder";
    private final AudioRecordConfig mConfig;
    private AudioCaptor mAudioCaptor;
    private OnAudioFrameRecordListener mListener;
    private WavStreamHeader wavStreamHeader;
    /**
     * Set by start() so that the next captured frame produces the header, and cleared once the
     * header is sent or when stop runs; volatile because the work thread writes it while the
     * capture callback reads it.
     */
    private volatile boolean mIsFirstFrameCaptured;
    /**
     * Gates forwarding of audio frames: true from start() until stop(), so callbacks outside that
     * window forward nothing.
     */
    private volatile boolean mFrameCaptureStart;
    private SilenceDetectorConfig mSilenceDetectorConfig;
    private SimpleSilenceDetector mSimpleSilenceDetector;
    private SilenceDetectorConfig.OnSilenceListener mSilenceListener;

    /**
     * A null silence config leaves the detector and silence listener null, so every started 16-bit
     * frame is forwarded. No OnAudioRecordListener is set here, so the base hooks return without
     * doing anything.
     */
    public AudioDefaultWavStreamRecorder(AudioRecordConfig _config,
                                         OnAudioFrameRecordListener _listener,
                                         SilenceDetectorConfig _silenceDetectorConfig) {
        mConfig = initConfig(_config);
        mListener = _listener;
        initSilenceConfig(_silenceDetectorConfig);
        init();
    }

    private void initSilenceConfig(SilenceDetectorConfig _silenceDetectorConfig) {
        mSilenceDetectorConfig = _silenceDetectorConfig;
        if (mSilenceDetectorConfig != null) {
            mSimpleSilenceDetector = new SimpleSilenceDetector(mSilenceDetectorConfig.getSilenceTimeThreshold());
            mSilenceListener = mSilenceDetectorConfig.getListener();
        }
    }

    /**
     * A null config falls back to DEFAULT, which is mono, 44 kHz, 16-bit.
     */
    private AudioRecordConfig initConfig(AudioRecordConfig _config) {
        AudioRecordConfig config;
        if (null == _config) {
            config = AudioRecordConfig.DEFAULT;
        } else {
            config = _config;
        }
        return config;
    }

    /**
     * A threshold at or below NO_SILENCE_CONFIG (-1) turns off silence detection. Otherwise
     * silence is routed to the base onSilence, which posts it to the UI thread.
     */
    public AudioDefaultWavStreamRecorder(AudioRecordConfig _config,
                                         File wavSaveFile,
                                         long _silenceTimeThreshold,
                                         OnAudioRecordListener _onAudioRecordListener) {
        mConfig = initConfig(_config);
        setOnAudioRecordListener(_onAudioRecordListener);
        if (_silenceTimeThreshold > SilenceDetectorConfig.NO_SILENCE_CONFIG) {
            initSilenceConfig(new SilenceDetectorConfig(_silenceTimeThreshold, new SilenceDetectorConfig.OnSilenceListener() {
                @Override
                public void onSilence(long silenceTime) {
                    AudioDefaultWavStreamRecorder.this.onSilence(silenceTime);
                }
            }));
        }
        init();
    }

    @Override
    public void onAudioFrameCaptured(byte[] audioData, int readResult) {
        Log.d(TAG, "onAudioFrameCaptured -- " + System.currentTimeMillis());
        // The header is emitted once per start(). It returns before the audioChunkEnd call below.
        if (mIsFirstFrameCaptured) {
            AudioChunkWrapper.Default audioChunk = new AudioChunkWrapper.Default(wavStreamHeader.toBytes());
            onAudioFrameRecorded(audioChunk);
            if (mListener != null) {
                mListener.onAudioFrameRecorded(audioChunk);
            }
            mIsFirstFrameCaptured = false;
            return;
        } else if (mFrameCaptureStart && mConfig.bitsPerSample() == AudioConsts.Recorder.BITS_PER_SAMPLE_16_BIT) {

            AudioChunkWrapper16bit.Bytes audioChunk = new AudioChunkWrapper16bit.Bytes(audioData);
            audioChunk.setReadResult(readResult);

            if (null != mSimpleSilenceDetector) {
                long silenceTime = mSimpleSilenceDetector.checkSilence(audioChunk);
                mSimpleSilenceDetector.audioChunkStart();
                // When a silence listener exists, any result above NO_SILENCE_FOUND drops this
                // frame, and only results of 0 or more are reported as silence. NO_SILENCE_FOUND
                // lets the frame through.
                if (silenceTime > SimpleSilenceDetector.NO_SILENCE_FOUND && null != mSilenceListener) {
                    if (silenceTime > SimpleSilenceDetector.SILENCE_NO_FIRST_FOUND) {
                        mSilenceListener.onSilence(silenceTime);
                    }
                    // Required here because the early return skips the audioChunkEnd call at the
                    // end of the method.
                    mSimpleSilenceDetector.audioChunkEnd();
                    return;
                }
            }

            onAudioFrameRecorded(audioChunk);
            if (mListener != null) {
                mListener.onAudioFrameRecorded(audioChunk);
            }
        }

        // Reached for forwarded frames and for frames skipped by the gate above, but not for the
        // header frame or dropped frames, which return earlier.
        if (null != mSimpleSilenceDetector) {
            mSimpleSilenceDetector.audioChunkEnd();
        }
    }

    @Override
    public void onAudioFrameCaptureStopped() {
    }

    /**
     * The captor and header are built on the work thread. Any start() call posted afterwards
     * therefore runs after this setup, and the outcome is reported through onInit or
     * onError(ERROR_INIT_FAIL).
     */
    @Override
    protected void init() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                mAudioCaptor = new AudioCaptor();
                mAudioCaptor.setOnAudioFrameCapturedListener(AudioDefaultWavStreamRecorder.this);
                wavStreamHeader = new WavStreamHeader(mConfig);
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
        if (isReleased()) return;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flags are set before startCapture, so the very first frame already sees
                // mIsFirstFrameCaptured true and becomes the header. A failed startCapture reports
                // nothing.
                mIsFirstFrameCaptured = true;
                mFrameCaptureStart = true;
                if (mAudioCaptor.startCapture()) {
                    onStart();
                }
            }
        });
    }

    @Override
    public void stop() {
        if (isReleased()) return;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flags are cleared after stopCapture returns, and onStop fires only if
                // stopping succeeded.
                boolean stopResult = mAudioCaptor.stopCapture();
                mIsFirstFrameCaptured = false;
                mFrameCaptureStart = false;
                if (stopResult) {
                    onStop();
                }
                Log.d(TAG, "stop -- " + System.currentTimeMillis());
            }
        });
    }

    /**
     * Behaves like stop(), but on success it notifies the given listener on the UI thread instead
     * of calling onStop.
     */
    @Override
    public void stop(final IAudioer.OnStopListener listener) {
        if (isReleased()) return;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean stopResult = mAudioCaptor.stopCapture();
                mIsFirstFrameCaptured = false;
                mFrameCaptureStart = false;
                Log.d(TAG, "stop -- " + System.currentTimeMillis());
                if (stopResult) {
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
        // mAudioCaptor is null until the posted init has run, so this reports false in that
        // window.
        if (isReleased() || mAudioCaptor == null) {
            return false;
        }
        return mAudioCaptor.isCaptureStarted();
    }

    @Override
    public void release() {
        if (isReleased()) return;
        // This runs on the work thread: it releases the captor, quits the looper, and then sets
        // isReleased, after which start, stop and release return early without posting.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                mAudioCaptor.releaseCapture();
                workHandler.getLooper().quit();
                workHandler.removeCallbacks(null);
                isReleased = true;
                onRelease();
            }
        });
    }

}
