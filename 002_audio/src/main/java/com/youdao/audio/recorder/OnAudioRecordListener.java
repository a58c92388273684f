/*
 * Recorder event callbacks; AudioRecorder delivers all of them except onAudioFrameRecorded on the
 * UI thread.
 */
package com.youdao.audio.recorder;

import com.youdao.audio.common.AudioChunkWrapper;

/**
 * 录音回调接口
 *
 */
public interface OnAudioRecordListener {
    void onReady();

    void onStart();

    void onSilence(long silenceTime);

    void onAudioFrameRecorded(AudioChunkWrapper chunk);

    void onStop();

    void onRelease();

    void onError(int errorCode);
}
