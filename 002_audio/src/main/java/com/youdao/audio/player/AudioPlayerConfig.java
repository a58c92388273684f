/*
 * Lists the fixed playback settings passed to AudioPlayer. Every constant uses the music stream,
 * mono output, 16-bit PCM and streaming mode; they differ only in sample rate (44100, 8000, 16000
 * or 22000 Hz). The accessors return the stored platform constants, and channelCount and
 * bitsPerSample turn them into plain numbers.
 */
package com.youdao.audio.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.youdao.audio.common.AudioConsts;

public enum AudioPlayerConfig {

    /**
     * 默认配置
     */
    DEFAULT(AudioManager.STREAM_MUSIC, AudioFormat.CHANNEL_OUT_MONO, AudioConsts.Recorder.SAMPLE_RATE_44K, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.MODE_STREAM),

    /**
     * 8kHz 16bit channel count: 1 promise encodingFormat == AudioFormat.ENCODING_PCM_16BIT;
     */
    SAMPLE_8K_16BIT(AudioManager.STREAM_MUSIC, AudioFormat.CHANNEL_OUT_MONO, AudioConsts.Recorder.SAMPLE_RATE_8K, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.MODE_STREAM),

    SAMPLE_16K_16BIT(AudioManager.STREAM_MUSIC, AudioFormat.CHANNEL_OUT_MONO, AudioConsts.Recorder.SAMPLE_RATE_16K, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.MODE_STREAM),

    SAMPLE_22K_16BIT(AudioManager.STREAM_MUSIC, AudioFormat.CHANNEL_OUT_MONO, AudioConsts.Recorder.SAMPLE_RATE_22K, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.MODE_STREAM),

    ;

    private int streamType;

    private int channelConfig;

    private int sampleRateInHz;

    private int encodingFormat;

    private final int mode;

    private AudioPlayerConfig(int _streamType, int _channelConfig, int _sampleRateInHz, int _encodingFormat, int _mode) {
        this.streamType = _streamType;
        this.channelConfig = _channelConfig;
        this.sampleRateInHz = _sampleRateInHz;
        this.encodingFormat = _encodingFormat;
        mode = _mode;
    }

    public int streamType() {
        return streamType;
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

    public int mode() {
        return mode;
    }

    /**
     * Only the stereo input constant maps to 2. Every other value maps to 1, including the mono
     * output setting that all constants use.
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
     * Unknown encodings fall back to 16. For SAMPLE_16K_16BIT, one second of audio is 16000 × 1 ×
     * 16 / 8 = 32000 bytes.
     */
    public int bitsPerSample() {
        if (encodingFormat == AudioFormat.ENCODING_PCM_16BIT) {
            return AudioConsts.Recorder.BITS_PER_SAMPLE_16_BIT;
        } else if (encodingFormat == AudioFormat.ENCODING_PCM_8BIT) {
            return AudioConsts.Recorder.BITS_PER_SAMPLE_8_BIT;
        } else {
            return AudioConsts.Recorder.BITS_PER_SAMPLE_16_BIT; // assume it's 16 bit
        }
    }
}
