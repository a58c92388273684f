/*
 * Decides from a stream of audio chunks when silence has lasted long enough. Each checkSilence
 * call reads the chunk's peakIndex. A loud chunk resets the silence start and is counted as noise.
 * A quiet chunk measures the time since the first quiet chunk, minus the time Helper accumulates
 * between audioChunkStart and audioChunkEnd calls. The result is NO_SILENCE_FOUND,
 * SILENCE_NO_FIRST_FOUND, or the silence length in milliseconds.
 */
package com.youdao.audio.common;

import android.util.Log;

@SuppressWarnings("unused")
public class SimpleSilenceDetector {

    static class Helper {

        private static final String TAG                             = "Helper";

        public long                    audioChunkTimeStart;
        
        public long                    audioChunkTimeEnd;

        public long                    totalChunkConsumeTime;


        public void setAudioChunkTimeStart() {
            audioChunkTimeEnd = audioChunkTimeStart = System
                    .currentTimeMillis();
        }
        
        public void setAudioChunkTimeEnd() {
            
            final long now = System.currentTimeMillis();

            // Only a positive span is added, so an end in the same millisecond as the start, or a
            // clock step backwards, adds nothing.
            if (now > audioChunkTimeStart) {
                audioChunkTimeEnd = now;
                totalChunkConsumeTime += audioChunkTimeEnd - audioChunkTimeStart;
            }
            
            Log.d(TAG, "totalChunkConsumeTime = " + totalChunkConsumeTime);
        }
        
        public long getTotalChunkConsumeTime() {
            return totalChunkConsumeTime;
        }

        public void reset() {
            totalChunkConsumeTime = 0;
        }
    }


    private long                            firstSilenceMoment;

    private long                        silenceTimeThreshold;

    /**
     * Counts the loud chunks seen since the last reported silence. It is not cleared when silence
     * begins, only when a duration is returned.
     */
    private int                         noiseRecordedAfterFirstSilenceThreshold;

    public static final long               NO_SILENCE_FOUND          = -2L;

    public static final long                SILENCE_NO_FIRST_FOUND  = -1L;

    public static final long                MIN_SILENCE_TIME_THRESHOLD = 1000L;
    
    
    private final Helper                    helper;

    public SimpleSilenceDetector(long _silenceTimeThreshold) {
        // Thresholds under 1000 ms are raised to 1000, so 300 becomes 1000.
        if (_silenceTimeThreshold < MIN_SILENCE_TIME_THRESHOLD) {
            silenceTimeThreshold = MIN_SILENCE_TIME_THRESHOLD;
        } else {
            silenceTimeThreshold = _silenceTimeThreshold;
        }
        
        helper = new Helper();
    }

    public void audioChunkStart() {
        helper.setAudioChunkTimeStart();
    }

    public void audioChunkEnd() {
        helper.setAudioChunkTimeEnd();
    }

    public long checkSilence(ISimpleSilenceSupporter audioChunk) {
        final boolean silence = audioChunk.peakIndex() <= -1;
        long silenceTimeLong = 0;

        if (!silence) {
            firstSilenceMoment = 0;
            ++noiseRecordedAfterFirstSilenceThreshold;
            return NO_SILENCE_FOUND;
        }
        
        if (firstSilenceMoment == 0) {
            firstSilenceMoment = System.currentTimeMillis();
            // Time accumulated before this silence began must not be subtracted from it, so the
            // total restarts here.
            helper.reset();
        }
        
        // Example: with a threshold of 1500, a first quiet chunk at 10000 ms, now at 11800 ms and
        // 200 ms accumulated, the result is 11800 − 200 − 10000 = 1600, which exceeds 1500.
        silenceTimeLong = (System.currentTimeMillis() - helper.getTotalChunkConsumeTime()) - firstSilenceMoment;

        if (firstSilenceMoment == 0
                || silenceTimeLong <= silenceTimeThreshold) {
            return NO_SILENCE_FOUND;
        }
        
        // A duration is reported only after at least three loud chunks have been seen. Otherwise a
        // long silence returns SILENCE_NO_FIRST_FOUND, as when silence starts before any sound.
        if (noiseRecordedAfterFirstSilenceThreshold >= 3) {
            noiseRecordedAfterFirstSilenceThreshold = 0;
            return silenceTimeLong;
        }

        return SILENCE_NO_FIRST_FOUND;
    }
}
