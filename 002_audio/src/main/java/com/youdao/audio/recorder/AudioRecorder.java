/*
 * Base recorder that holds an optional OnAudioRecordListener and the release flag, and gives
 * subclasses protected hooks for each event. The frame hook calls the listener directly on the
 * caller's thread. The lifecycle hooks post their call to the UI thread through AudioExecutor.
 * Every hook returns without effect when no listener has been set.
 */
package com.youdao.audio.recorder;

import com.youdao.audio.common.AudioChunkWrapper;
import com.youdao.audio.common.AudioExecutor;
import com.youdao.audio.common.IAudioer;

/**
 * 录音基本类
 *
 */
public abstract class AudioRecorder extends IAudioer {

    private OnAudioRecordListener onAudioRecordListener;
    /**
     * Volatile because the work thread sets it while public methods read it from other threads.
     */
    protected volatile boolean isReleased = false;

    protected void setOnAudioRecordListener(OnAudioRecordListener _onAudioRecordListener) {
        onAudioRecordListener = _onAudioRecordListener;
    }

    /**
     * Unlike the other hooks, this one is not moved to the UI thread, so the listener runs on the
     * thread that delivers frames.
     */
    protected void onAudioFrameRecorded(AudioChunkWrapper wrapper) {

        if (onAudioRecordListener == null) return;
        onAudioRecordListener.onAudioFrameRecorded(wrapper);
    }

    protected void onInit() {
        if (onAudioRecordListener == null) return;
        AudioExecutor.executeInUIThread(new Runnable() {
            @Override
            public void run() {
                onAudioRecordListener.onReady();
            }
        });
    }

    protected void onStart() {
        if (onAudioRecordListener == null) return;
        AudioExecutor.executeInUIThread(new Runnable() {
            @Override
            public void run() {
                onAudioRecordListener.onStart();
            }
        });
    }

    /**
     * silenceTime is final so that the posted runnable can capture it.
     */
    protected void onSilence(final long silenceTime) {
        if (onAudioRecordListener == null) return;
        AudioExecutor.executeInUIThread(new Runnable() {
            @Override
            public void run() {
                onAudioRecordListener.onSilence(silenceTime);
            }
        });
    }

    protected void onStop() {
        if (onAudioRecordListener == null) return;
        AudioExecutor.executeInUIThread(new Runnable() {
            @Override
            public void run() {
                onAudioRecordListener.onStop();
            }
        });
    }

    protected void onRelease() {
        if (onAudioRecordListener == null) return;
        AudioExecutor.executeInUIThread(new Runnable() {
            @Override
            public void run() {
                onAudioRecordListener.onRelease();
            }
        });
    }

    protected void onError(final int errorCode) {
        if (onAudioRecordListener == null) return;
        AudioExecutor.executeInUIThread(new Runnable() {
            @Override
            public void run() {
                onAudioRecordListener.onError(errorCode);
            }
        });
    }

    @Override
    public boolean isReleased() {
        return isReleased;
    }

}
