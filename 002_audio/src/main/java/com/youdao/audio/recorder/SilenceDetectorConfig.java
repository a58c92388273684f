/*
 * Pairs a silence time threshold with a listener. The recorder hands the threshold to
 * SimpleSilenceDetector and calls the listener for reported silence.
 */
package com.youdao.audio.recorder;

/**
 * 静音检测配置项
 *
 */
public class SilenceDetectorConfig {
    /**
     * The file-based recorder constructor enables detection only for thresholds above this value.
     */
    public static long NO_SILENCE_CONFIG = -1;

    private final long silenceTimeThreshold;
    private final OnSilenceListener listener;

    public SilenceDetectorConfig(long _silenceTimeThreshold,
                                 OnSilenceListener _listener) {
        this.silenceTimeThreshold = _silenceTimeThreshold;
        this.listener = _listener;
    }

    public long getSilenceTimeThreshold() {
        return silenceTimeThreshold;
    }

    public OnSilenceListener getListener() {
        return listener;
    }

    public interface OnSilenceListener {
        void onSilence(long silenceTime);
    }
}
