/*
 * Wraps one chunk of audio bytes with amplitude queries and a count of valid data, readResult, and
 * supplies the peakIndex query that SimpleSilenceDetector uses. Default only holds raw bytes: both
 * amplitudes are 0, and its peakIndex of 0 means the detector never treats it as silent.
 */
package com.youdao.audio.common;

public abstract class AudioChunkWrapper implements ISimpleSilenceSupporter {
    protected static final double     REFERENCE = 0.6;
    protected int                    readResult;

    public abstract double maxAmplitudeRatio();

    public abstract double maxAmplitude();

    public abstract byte[] toBytes();

    public int getReadResult() {
        return readResult;
    }

    public void setReadResult(int _readResult) {
        readResult = _readResult;
    }

    public static class Default extends AudioChunkWrapper {
        private final byte data[];

        public Default(byte[] datas) {
            this.data = datas;
            // The whole array counts as read.
            setReadResult(this.data.length);
        }

        public double maxAmplitudeRatio() {
            return .0;
        }

        public double maxAmplitude() {
            return .0;
        }

        public byte[] toBytes() {
            return data;
        }

        @Override
        public int peakIndex() {
            return 0;
        }

    }
}
