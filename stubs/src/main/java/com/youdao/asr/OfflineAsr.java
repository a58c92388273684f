/*
 * Stand-in for com.youdao.asr.OfflineAsr, Youdao's native offline recognizer, which can't be had
 * here. It recognizes no words: its text tells how long and how loud the samples inserted since
 * startAsr are.
 */
package com.youdao.asr;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OfflineAsr {

    private static final int SAMPLE_RATE_IN_HZ = 16000;

    /**
     * For each ASR code: the samples of its utterance, and their highest absolute value.
     */
    private static final Map<Integer, long[]> utterances = new HashMap<>();

    private static boolean ended;

    /**
     * Returns 0 when the model folder is there, otherwise -1.
     */
    public static synchronized int initial(Context context, int asrCode, String dataDir) {
        return dataDir != null && new File(dataDir).isDirectory() ? 0 : -1;
    }

    public static synchronized void startAsr(int asrCode, boolean isShortModel) {
        utterances.put(asrCode, new long[2]);
        ended = false;
    }

    /**
     * Takes 16 kHz, 16-bit, mono, little-endian samples. Data after end() is dropped.
     */
    public static synchronized void insertData(int asrCode, byte[] data, boolean isLast) {
        long[] utterance = utterances.get(asrCode);
        if (ended || utterance == null || data == null) {
            return;
        }
        for (int i = 0; i + 1 < data.length; i += 2) {
            int sample = (short) ((data[i] & 0xFF) | (data[i + 1] << 8));
            utterance[0]++;
            utterance[1] = Math.max(utterance[1], Math.abs(sample));
        }
    }

    public static synchronized String getString(int asrCode) {
        long[] utterance = utterances.get(asrCode);
        if (utterance == null) {
            return "";
        }
        return utterance[0] * 1000 / SAMPLE_RATE_IN_HZ + " ms, peak " + utterance[1];
    }

    public static synchronized void end() {
        ended = true;
    }
}
