package com.youdao.audio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The microphone of the tests: each read gets the next whole frame, after a pause; once all are
 * read, reads wait until close() and then get nothing.
 */
class Microphone implements ShadowAudioRecord.AudioRecordSource {

    /** What AudioCaptor reads at a time at 16 kHz: twice the minimum buffer. */
    static final int FRAME_SIZE = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT) * 2;

    final CountDownLatch drained = new CountDownLatch(1);
    private final CountDownLatch closed = new CountDownLatch(1);
    private final Deque<byte[]> frames;
    private final long pauseMillis;

    Microphone(long pauseMillis, byte[]... frames) {
        this.pauseMillis = pauseMillis;
        this.frames = new ArrayDeque<>(Arrays.asList(frames));
        ShadowAudioRecord.setSource(this);
    }

    /** A frame whose samples run from level up to level + 49. */
    static byte[] frame(int level) {
        ByteBuffer frame = ByteBuffer.allocate(FRAME_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; frame.hasRemaining(); i++) {
            frame.putShort((short) (level + i % 50));
        }
        return frame.array();
    }

    static byte[] concat(byte[]... parts) {
        ByteBuffer all = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
        for (byte[] part : parts) {
            all.put(part);
        }
        return all.array();
    }

    @Override
    public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
        byte[] frame = frames.poll();
        try {
            if (frame == null) {
                drained.countDown();
                closed.await();
                return 0;
            }
            Thread.sleep(pauseMillis);
        } catch (InterruptedException e) {
            return 0;
        }
        System.arraycopy(frame, 0, audioData, offset, size);
        return size;
    }

    void close() {
        closed.countDown();
    }

    /** Runs what was posted to the main looper until done holds, for five seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
