package com.youdao.audio.util;

import android.media.AudioRecord;

import com.youdao.audio.recorder.AudioRecordConfig;

public class AudioUtil {

    /**
     * AudioRecord's minimum buffer size in bytes for the config, or AudioRecord.ERROR_BAD_VALUE.
     */
    public static int getMinBufferSize(AudioRecordConfig config) {
        return AudioRecord.getMinBufferSize(config.sampleRateInHz(), config.channelConfig(), config.encodingFormat());
    }
}
