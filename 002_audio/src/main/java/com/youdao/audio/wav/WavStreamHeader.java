package com.youdao.audio.wav;

import com.youdao.audio.recorder.AudioRecordConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The 44-byte header of a PCM WAV file or stream.
 */
public class WavStreamHeader {

    private static final int HEADER_SIZE = 44;

    /**
     * Stands in both size fields while the length of the stream is not known.
     */
    private static final int UNKNOWN_SIZE = 0xFFFFFFFF;

    private final int sampleRateInHz;
    private final int channels;
    private final int bitsPerSample;

    public WavStreamHeader(AudioRecordConfig config) {
        this(config.sampleRateInHz(), config.channelCount(), config.bitsPerSample());
    }

    WavStreamHeader(int sampleRateInHz, int channels, int bitsPerSample) {
        this.sampleRateInHz = sampleRateInHz;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    /**
     * The header of a stream whose length is not known.
     */
    public byte[] toBytes() {
        return toBytes(UNKNOWN_SIZE, UNKNOWN_SIZE);
    }

    /**
     * The header of a file that holds dataSize bytes of samples.
     */
    byte[] toBytes(int dataSize) {
        return toBytes(HEADER_SIZE - 8 + dataSize, dataSize);
    }

    private byte[] toBytes(int riffSize, int dataSize) {
        int blockAlign = channels * bitsPerSample / 8;
        return ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(riffSize)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1) // PCM
                .putShort((short) channels)
                .putInt(sampleRateInHz)
                .putInt(sampleRateInHz * blockAlign)
                .putShort((short) blockAlign)
                .putShort((short) bitsPerSample)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize)
                .array();
    }
}
