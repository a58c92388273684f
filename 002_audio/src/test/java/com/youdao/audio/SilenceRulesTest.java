/*
 * Checks SimpleSilenceDetector's timing rules and AudioChunkWrapper16bit's sample math under
 * Robolectric. The detector tests use real sleeps, so their bounds leave room for scheduling
 * delay, while the chunk test traces peak, level and byte order through small fixed arrays.
 */
package com.youdao.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.youdao.audio.common.AudioChunkWrapper16bit;
import com.youdao.audio.common.SimpleSilenceDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SilenceRulesTest {

    /**
     * LOUD reaches 2700, which peakIndex counts as a peak; QUIET stays one below that in either
     * sign, so it finds none.
     */
    private static final AudioChunkWrapper16bit LOUD = new AudioChunkWrapper16bit.Shorts(new short[]{0, 2700});
    private static final AudioChunkWrapper16bit QUIET = new AudioChunkWrapper16bit.Shorts(new short[]{2699, -2699});

    @Test
    public void detectorReportsSilenceOverTheThresholdOnlyAfterThreeNoisyChunks() throws Exception {
        // A threshold under 1000 ms is raised to 1000.
        SimpleSilenceDetector detector = new SimpleSilenceDetector(500);
        // Three noisy chunks have to come first before any silence can be reported.
        for (int i = 0; i < 3; i++) {
            assertEquals(SimpleSilenceDetector.NO_SILENCE_FOUND, detector.checkSilence(LOUD));
        }
        // The first quiet chunk starts the silence and reports nothing yet.
        assertEquals(SimpleSilenceDetector.NO_SILENCE_FOUND, detector.checkSilence(QUIET));
        Thread.sleep(700);
        // About 700 ms is past the 500 asked for but short of the raised 1000, so there is still
        // no silence.
        assertEquals(SimpleSilenceDetector.NO_SILENCE_FOUND, detector.checkSilence(QUIET));
        Thread.sleep(400);
        long silence = detector.checkSilence(QUIET);
        // The two sleeps add up to about 1100 ms; the 1500 ceiling allows for slow scheduling.
        assertTrue(silence + " ms", silence >= 1100 && silence < 1500);
        // The report used up the noisy chunks.
        assertEquals(SimpleSilenceDetector.SILENCE_NO_FIRST_FOUND, detector.checkSilence(QUIET));
    }

    @Test
    public void detectorLeavesTimeSpentOnChunksOutOfTheSilence() throws Exception {
        SimpleSilenceDetector detector = new SimpleSilenceDetector(1000);
        for (int i = 0; i < 3; i++) {
            detector.checkSilence(LOUD);
        }
        detector.checkSilence(QUIET);
        // Time between audioChunkStart and audioChunkEnd is not counted, so the 1100 ms sleep
        // leaves the silence under its 1000 ms threshold.
        detector.audioChunkStart();
        Thread.sleep(1100);
        detector.audioChunkEnd();
        assertEquals(SimpleSilenceDetector.NO_SILENCE_FOUND, detector.checkSilence(QUIET));
    }

    @Test
    public void chunkPeakAndLevelFollowTheSamples() {
        // The first sample at ±2700 is the peak, in either direction; none gives -1.
        assertEquals(1, LOUD.peakIndex());
        assertEquals(2, new AudioChunkWrapper16bit.Shorts(new short[]{0, 100, -2700}).peakIndex());
        assertEquals(-1, QUIET.peakIndex());
        assertEquals(-1, new AudioChunkWrapper16bit.Bytes(new byte[0]).peakIndex());
        // Little-endian bytes: 6000 = 0x1770.
        AudioChunkWrapper16bit bytes = new AudioChunkWrapper16bit.Bytes(new byte[]{0x70, 0x17, 0, (byte) 0x80});
        // The second pair, 0x00 then 0x80, reads as 0x8000, which is -32768 as a short.
        assertArrayEquals(new short[]{6000, -32768}, bytes.toShorts());
        assertEquals(0, bytes.peakIndex());
        // Only positive samples raise the level: 20·log10(6000 / 0.6) = 80 dB.
        assertEquals(80, bytes.maxAmplitude(), 0);
        assertEquals(80 / 95.0, bytes.maxAmplitudeRatio(), 1e-9);
        // A lone negative sample, even the most negative one, leaves the level at 4.
        assertEquals(4, new AudioChunkWrapper16bit.Shorts(new short[]{-32768}).maxAmplitude(), 0);

        AudioChunkWrapper16bit.Shorts shorts = new AudioChunkWrapper16bit.Shorts(new short[]{6000, -2, 9});
        // A read result of 2 limits toBytes to the first two samples, so 9 is dropped; -2 encodes
        // little-endian as 0xFE 0xFF.
        shorts.setReadResult(2);
        assertArrayEquals(new byte[]{0x70, 0x17, (byte) 0xFE, (byte) 0xFF}, shorts.toBytes());
    }
}
