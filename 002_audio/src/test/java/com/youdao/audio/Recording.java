/*
 * Records what a recorder reports so tests can check it later: each callback appends a short name,
 * with any error code, to events, and each frame callback stores a trimmed copy of its bytes in
 * frames, which framesFrom joins back into one array.
 */
package com.youdao.audio;

import com.youdao.audio.common.AudioChunkWrapper;
import com.youdao.audio.common.IAudioer;
import com.youdao.audio.recorder.OnAudioFrameRecordListener;
import com.youdao.audio.recorder.OnAudioRecordListener;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notes what a recorder reports: its events by name, and a copy of each frame.
 */
class Recording implements OnAudioRecordListener, OnAudioFrameRecordListener, IAudioer.OnStopListener {

    /**
     * Copy-on-write lists let the test iterate them while callbacks append, without a
     * ConcurrentModificationException.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final List<byte[]> frames = new CopyOnWriteArrayList<>();

    /**
     * Joins frames from index first to the end in arrival order; first equal to the frame count
     * gives an empty array.
     */
    byte[] framesFrom(int first) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        frames.subList(first, frames.size()).forEach(all::writeBytes);
        return all.toByteArray();
    }

    @Override
    public void onAudioFrameRecorded(AudioChunkWrapper chunk) {
        // Keeps only the first getReadResult bytes, in a new array that belongs to this list
        // alone.
        frames.add(Arrays.copyOf(chunk.toBytes(), chunk.getReadResult()));
    }

    @Override
    public void onReady() {
        events.add("ready");
    }

    @Override
    public void onStart() {
        events.add("start");
    }

    @Override
    public void onSilence(long silenceTime) {
        events.add("silence");
    }

    @Override
    public void onStop() {
        events.add("stop");
    }

    @Override
    public void onStopFail(int errCode) {
        events.add("stopFail " + errCode);
    }

    @Override
    public void onRelease() {
        events.add("release");
    }

    @Override
    public void onError(int errorCode) {
        events.add("error " + errorCode);
    }
}
