/*
 * Fixed recording presets, each pairing the microphone source and mono input with a sample rate
 * and 16-bit PCM encoding. The recorder uses a preset to set up capture, build the WAV header and
 * check sample width, and the derived accessors map Android constants to counts.
 */
package com.youdao.audio.recorder;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import com.youdao.audio.common.AudioConsts;

/**
 * 录音配置项
 *
 */
public enum AudioRecordConfig {
    /**
     * Also serves as the fallback when the recorder receives a null config.
     */
    DEFAULT(MediaRecorder.AudioSource.MIC, AudioFormat.CHANNEL_IN_MONO, AudioConsts.Recorder.SAMPLE_RATE_44K, AudioFormat.ENCODING_PCM_16BIT),
    SAMPLE_8K_16BIT(MediaRecorder.AudioSource.MIC, AudioFormat.CHANNEL_IN_MONO, AudioConsts.Recorder.SAMPLE_RATE_8K, AudioFormat.ENCODING_PCM_16BIT),
    SAMPLE_16K_16BIT(MediaRecorder.AudioSource.MIC, AudioFormat.CHANNEL_IN_MONO, AudioConsts.Recorder.SAMPLE_RATE_16K, AudioFormat.ENCODING_PCM_16BIT),
    SAMPLE_22K_16BIT(MediaRecorder.AudioSource.MIC, AudioFormat.CHANNEL_IN_MONO, AudioConsts.Recorder.SAMPLE_RATE_22K, AudioFormat.ENCODING_PCM_16BIT);

    private int source;
    private int channelConfig;
    private int sampleRateInHz;
    private int encodingFormat;

    AudioRecordConfig(int _source, int _channelConfig, int _sampleRateInHz, int _encodingFormat) {
        source = _source;
        channelConfig = _channelConfig;
        sampleRateInHz = _sampleRateInHz;
        encodingFormat = _encodingFormat;
    }

    public int source() {
        return source;
    }

    public int channelConfig() {
        return channelConfig;
    }

    public int sampleRateInHz() {
        return sampleRateInHz;
    }

    public int encodingFormat() {
        return encodingFormat;
    }

    /**
     * CHANNEL_IN_MONO gives 1 and CHANNEL_IN_STEREO gives 2; any other mask is counted as 1
     * channel.
     */
    public int channelCount() {
        if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
            return 1;
        } else if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Only ENCODING_PCM_8BIT maps to 8 bits; every other encoding, including unknown ones, is
     * reported as 16 bits.
     */
    public int bitsPerSample() {
        if (encodingFormat == AudioFormat.ENCODING_PCM_16BIT) {
            return AudioConsts.Recorder.BITS_PER_SAMPLE_16_BIT;
        } else if (encodingFormat == AudioFormat.ENCODING_PCM_8BIT) {
            return AudioConsts.Recorder.BITS_PER_SAMPLE_8_BIT;
        } else {
            return AudioConsts.Recorder.BITS_PER_SAMPLE_16_BIT;
        }
    }
}
