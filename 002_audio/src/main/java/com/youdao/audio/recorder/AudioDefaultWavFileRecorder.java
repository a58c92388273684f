/*
 * Records captured audio into a WAV file while passing 16-bit frames to the base class and an
 * optional frame listener. Control calls are posted to workHandler and run in order there. start
 * opens a WavFileWriter on mCurrentFile with the config's rate, channel count and bit depth, then
 * starts the AudioCaptor; stop and release close that writer. onAudioFrameCaptured runs on
 * AudioExecutor's audio thread and writes each frame the silence check keeps. There is no start
 * flag, so every frame the loop reads goes through this path.
 */
package com.youdao.audio.recorder;

import android.os.Environment;
import android.util.Log;

import com.youdao.audio.common.AudioChunkWrapper16bit;
import com.youdao.audio.common.AudioConsts;
import com.youdao.audio.common.AudioExecutor;
import com.youdao.audio.common.IAudioer;
import com.youdao.audio.common.SimpleSilenceDetector;
import com.youdao.audio.wav.WavFileWriter;

import java.io.File;
import java.io.IOException;

public class AudioDefaultWavFileRecorder extends AudioRecorder implements AudioCaptor.OnAudioFrameCapturedListener {

    /**
     * Used when no file is given: test.wav in the external storage root.
     */
    private static final String DEFAULT_TEST_FILE = Environment.getExternalStorageDirectory() + "/test.wav";
    private static final String TAG = "WavFileRecorder";

    private final AudioRecordConfig mConfig;
    private AudioCaptor mAudioCaptor;
    private WavFileWriter mWavFileWriter;
    private File mCurrentFile;
    private OnAudioFrameRecordListener mListener;
    private SimpleSilenceDetector mSimpleSilenceDetector;
    private SilenceDetectorConfig mSilenceDetectorConfig;
    private SilenceDetectorConfig.OnSilenceListener mSilenceListener;

    public AudioDefaultWavFileRecorder(AudioRecordConfig _config, File file, long _silenceTimeThreshold, OnAudioRecordListener _onAudioRecordListener) {
        mConfig = initConfig(_config, file);
        setOnAudioRecordListener(_onAudioRecordListener);
        // Silence detection is set up only for a threshold above NO_SILENCE_CONFIG, and silence is
        // then reported to this recorder's onSilence.
        if (_silenceTimeThreshold > SilenceDetectorConfig.NO_SILENCE_CONFIG) {
            initSilenceConfig(new SilenceDetectorConfig(_silenceTimeThreshold, new SilenceDetectorConfig.OnSilenceListener() {
                @Override
                public void onSilence(long silenceTime) {
                    AudioDefaultWavFileRecorder.this.onSilence(silenceTime);
                }
            }));
        }
        init();
    }

    public AudioDefaultWavFileRecorder(AudioRecordConfig _config, File file, OnAudioFrameRecordListener _listener, SilenceDetectorConfig _silenceDetectorConfig) {
        mConfig = initConfig(_config, file);
        mListener = _listener;
        // With a null config no detector is made and no frame is dropped for silence.
        initSilenceConfig(_silenceDetectorConfig);
        init();
    }

    private void initSilenceConfig(SilenceDetectorConfig _silenceDetectorConfig) {
        mSilenceDetectorConfig = _silenceDetectorConfig;
        if (mSilenceDetectorConfig != null) {
            // The detector is built even if the config's listener is null; frames are then never
            // dropped for silence.
            mSimpleSilenceDetector = new SimpleSilenceDetector(mSilenceDetectorConfig.getSilenceTimeThreshold());
            mSilenceListener = mSilenceDetectorConfig.getListener();
        }
    }

    /**
     * Besides choosing the config, this sets mCurrentFile, falling back to DEFAULT_TEST_FILE for a
     * null file.
     */
    private AudioRecordConfig initConfig(AudioRecordConfig _config, File file) {
        AudioRecordConfig config;
        if (null == _config) {
            config = AudioRecordConfig.DEFAULT;
        } else {
            config = _config;
        }
        if (null == file) {
            mCurrentFile = new File(DEFAULT_TEST_FILE);
        } else {
            mCurrentFile = file;
        }
        return config;
    }

    /**
     * The file is opened in start(), so a new file takes effect at the next start, and a recording
     * in progress keeps its current file.
     */
    public void setFile(File file) {
        mCurrentFile = file;
    }

    /**
     * 采集到一帧音频数据时触发
     *
     * @param audioData  音频数据
     * @param readResult 读取到的音频数据长度
     */
    @Override
    public void onAudioFrameCaptured(final byte[] audioData, final int readResult) {
        // Frames from a config other than 16-bit skip wrapping, silence checks and listeners, but
        // they are still written to the file below.
        if (mConfig.bitsPerSample() == AudioConsts.Recorder.BITS_PER_SAMPLE_16_BIT) {

            // The chunk wraps the captor's reused buffer; setReadResult marks the valid byte
            // count.
            final AudioChunkWrapper16bit.Bytes audioChunk = new AudioChunkWrapper16bit.Bytes(audioData);
            audioChunk.setReadResult(readResult);
            if (null != mSimpleSilenceDetector) {
                Log.d(TAG, "AudioChunk -- " + System.currentTimeMillis());
                long silence = mSimpleSilenceDetector.checkSilence(audioChunk);
                mSimpleSilenceDetector.audioChunkStart();
                // A frame dropped here is also left out of the file, because the return comes
                // before writeData. audioChunkEnd is called first because the return skips the
                // call at the end.
                if (silence > SimpleSilenceDetector.NO_SILENCE_FOUND && null != mSilenceListener) {
                    if (silence > SimpleSilenceDetector.SILENCE_NO_FIRST_FOUND) {
                        mSilenceListener.onSilence(silence);
                    }
                    mSimpleSilenceDetector.audioChunkEnd();
                    return;
                }
            }
            // The base class hook runs first, then the frame listener, both on the audio thread
            // and before the bytes are written.
            onAudioFrameRecorded(audioChunk);
            if (mListener != null) {
                mListener.onAudioFrameRecorded(audioChunk);
            }
        }
        // Writes only the first readResult bytes; for example, a 4096-byte buffer with readResult
        // 2048 adds 2048 bytes to the file.
        mWavFileWriter.writeData(audioData, 0, readResult);

        if (null != mSimpleSilenceDetector) {
            mSimpleSilenceDetector.audioChunkEnd();
        }
    }

    @Override
    public void onAudioFrameCaptureStopped() {
    }

    @Override
    protected void init() {
        // The captor is built on the work thread, and a failure is reported through onError with
        // ERROR_INIT_FAIL.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                mAudioCaptor = new AudioCaptor();
                mAudioCaptor.setOnAudioFrameCapturedListener(AudioDefaultWavFileRecorder.this);
                if (mAudioCaptor.initCapture(mConfig)) {
                    onInit();
                } else {
                    onError(AudioErrorCode.ERROR_INIT_FAIL);
                }
            }
        });
    }

    //准备工作，创建音频文件；
    @Override
    public void start() {
        if (isReleased) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The file is opened before capture starts so the first frame has a writer. If the
                // open fails, onError is reported and capture is not started. A writer left open by
                // an earlier start() is closed first.
                try {
                    if (mWavFileWriter != null) {
                        mWavFileWriter.closeFile();
                    }
                    mWavFileWriter = new WavFileWriter();
                    //输出音频文件，比如 /test.wav
                    mWavFileWriter.openFile(mCurrentFile.getAbsolutePath(),
                            mConfig.sampleRateInHz(), mConfig.channelCount(), mConfig.bitsPerSample());
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(AudioErrorCode.ERROR_WAV_FILE_CREATE_FAIL);
                    return;
                }

                // onStart fires only if capture actually began.
                if (mAudioCaptor.startCapture()) {
                    onStart();
                }
            }
        });
    }

    //停止录音
    @Override
    public void stop() {
        if (isReleased) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Capture is told to stop before the file is closed, and the result is kept so
                // onStop can follow a successful close.
                boolean stopped = mAudioCaptor.stopCapture();
                try {
                    if (mWavFileWriter != null) {
                        mWavFileWriter.closeFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A close failure is reported through onError and onStop is skipped, even if
                    // capture did stop.
                    onError(AudioErrorCode.ERROR_WAV_FILE_CLOSE_FAIL);
                    return;
                }

                if (stopped) {
                    onStop();
                }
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
                // Same order as stop(), but results go to the given listener on the UI thread.
                boolean stopped = mAudioCaptor.stopCapture();
                try {
                    if (mWavFileWriter != null) {
                        mWavFileWriter.closeFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    AudioExecutor.executeInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // A close failure reaches the listener as onStopFail, and onStop
                                // is not called.
                                listener.onStopFail(AudioErrorCode.ERROR_WAV_FILE_CLOSE_FAIL);
                            }
                        }
                    });
                    return;
                }

                // onStop is posted only when capture had been running and the file closed without
                // error.
                if (stopped) {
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
        // Runs after earlier queued work, and closes the file of a recording that was not stopped.
        // After the looper quits, later posts are not run, and isReleased turns true only here.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Capture is released first so the loop is told to exit before the file is closed;
                // a close failure is reported, but release still goes on.
                mAudioCaptor.releaseCapture();
                try {
                    if (mWavFileWriter != null) {
                        mWavFileWriter.closeFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(AudioErrorCode.ERROR_WAV_FILE_CLOSE_FAIL);
                }
                workHandler.getLooper().quit();
                isReleased = true;

                onRelease();
            }
        });
    }

}
