package com.youdao.audio.recorder;

import com.youdao.audio.common.AudioChunkWrapper;

/**
 * 音频帧回调接口, called on the capture thread.
 */
public interface OnAudioFrameRecordListener {

    void onAudioFrameRecorded(AudioChunkWrapper chunk);
}
