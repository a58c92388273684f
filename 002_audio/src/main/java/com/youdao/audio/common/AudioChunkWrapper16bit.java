/*
 * Analyses chunks of 16-bit PCM audio held either as little-endian bytes (Bytes) or as samples
 * (Shorts), and each form converts to the other on request. peakIndex finds the first loud sample
 * for silence detection. maxAmplitude turns the largest positive sample into a whole decibel value
 * against REFERENCE, and maxAmplitudeRatio divides that by MAX_AMPLITUDE.
 */
package com.youdao.audio.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class AudioChunkWrapper16bit extends AudioChunkWrapper {

    private static final short  SILENCE_THRESHOLD = 2700;

    /**
     * This is close to the decibel value of a full-scale sample: 32767 / 0.6 ≈ 54612, and 20·log10
     * of that is about 94.75, truncated to 94, so the ratio tops out near 0.99.
     */
    private static double    MAX_AMPLITUDE  = 95;
    
    public abstract short[] toShorts();

    public int peakIndex(short[] arr) {
        int peakIndex = -1;
        int arrLen = arr.length;
        for (int i = 0; i < arrLen; i++) {
            // A sample is loud when its magnitude is at least 2700 on either side of zero. The
            // method returns -1 when no sample is loud, and SimpleSilenceDetector reads -1 as
            // silence.
            if (arr[i] >= SILENCE_THRESHOLD || arr[i] <= -SILENCE_THRESHOLD) {
                peakIndex = i;
                break;
            }
        }

        return peakIndex;
    }

    public static final class Bytes extends AudioChunkWrapper16bit {

        private final byte data[];

        public Bytes(byte[] datas) {
            super();
            this.data = datas;
        }


        @Override
		public int peakIndex() {
			return peakIndex(toShorts());
		}
        
        @Override
        public double maxAmplitudeRatio() {
            return maxAmplitude() / AudioChunkWrapper16bit.MAX_AMPLITUDE;
        }

        @Override
        public double maxAmplitude() {

            // Starting at 1 keeps log10 finite. Only positive samples can raise the maximum, so a
            // chunk whose samples are all zero or negative gives int(20·log10(1 / 0.6)) = 4.
            int nMaxAmp = 1;
            short[] shorts = toShorts();
            int arrLen = shorts.length;
            for (int i = 0; i < arrLen; i++) {
                if (shorts[i] >= nMaxAmp) {
                    nMaxAmp = shorts[i];
                }
            }

            nMaxAmp = (int) (20 * Math.log10(nMaxAmp / AudioChunkWrapper16bit.REFERENCE));
            return nMaxAmp;
        }

        @Override
        public byte[] toBytes() {
            return this.data;
        }

        @Override
        public short[] toShorts() {
            // Halving the length drops a trailing odd byte. Samples are read low byte first, and a
            // new array is built on each call, including the calls made by peakIndex and
            // maxAmplitude.
            short[] shorts = new short[this.data.length / 2];

            ByteBuffer.wrap(this.data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
            return shorts;
        }
    }

    public static final class Shorts extends AudioChunkWrapper16bit {

        private final short data[];

        public Shorts(short[] shorts) {
            super();
            this.data = shorts;
        }

		@Override
		public int peakIndex() {
			return peakIndex(data);
		}
        
        @Override
        public double maxAmplitudeRatio() {
            return maxAmplitude() / AudioChunkWrapper16bit.MAX_AMPLITUDE;
        }

        @Override
        public double maxAmplitude() {
            // Same rule as Bytes.maxAmplitude, applied directly to the stored samples.
            int nMaxAmp = 1;
            int arrLen = data.length;
            for (int i = 0; i < arrLen; i++) {
                if (data[i] >= nMaxAmp) {
                    nMaxAmp = data[i];
                }
            }
            nMaxAmp = (int) (20 * Math.log10(nMaxAmp / AudioChunkWrapper.REFERENCE));
            return nMaxAmp;
        }

        @Override
        public byte[] toBytes() {
            final byte[] bytes;

            int shortIndex, byteIndex;

            shortIndex = byteIndex = 0;
            // Converts only the first readResult samples, not the whole array. readResult must lie
            // between 0 and data.length.
            bytes = new byte[readResult * 2];

            while (shortIndex != readResult) {
                // Writes the low byte and then the high byte, little-endian to match Bytes: sample
                // 0x1234 becomes 0x34, 0x12. Until setReadResult is called, readResult is 0 and
                // the result is empty.
                bytes[byteIndex] = (byte) (data[shortIndex] & 0x00FF);
                bytes[byteIndex + 1] = (byte) ((data[shortIndex] & 0xFF00) >> 8);
                ++shortIndex;
                byteIndex += 2;
            }

            return bytes;
        }

        @Override
        public short[] toShorts() {
            return this.data;
        }

        @Override
        public int getReadResult() {
            return readResult;
        }

        @Override
        public void setReadResult(int _readResult) {
            readResult = _readResult;
        }
    }
}
