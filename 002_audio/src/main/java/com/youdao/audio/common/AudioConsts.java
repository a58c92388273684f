/*
 * Holds the sample rates in hertz and bit depths shared across the audio code; AudioPlayerConfig
 * uses them for its rates and for bitsPerSample.
 */
package com.youdao.audio.common;

public class AudioConsts {

    public static class Recorder {

        public final static int SAMPLE_RATE_44K              = 44100;
        public final static int SAMPLE_RATE_8K              = 8000;
        public final static int SAMPLE_RATE_16K             = 16000;
        public final static int SAMPLE_RATE_22K             = 22000;

        public final static int BITS_PER_SAMPLE_16_BIT      = 16;
        public final static int BITS_PER_SAMPLE_8_BIT       = 8;
    }
}
