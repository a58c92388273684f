package com.youdao.audio.common;

/**
 * A chunk that SimpleSilenceDetector can check.
 */
public interface ISimpleSilenceSupporter {

    /**
     * The index of the first sample loud enough to count as sound, or -1 when the chunk is silent.
     */
    int peakIndex();
}
