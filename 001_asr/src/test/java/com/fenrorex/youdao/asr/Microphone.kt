package com.fenrorex.youdao.asr

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.util.concurrent.CountDownLatch

/**
 * The microphone of the tests and the example: it hands out the samples a whole read at a time,
 * each after a pause, the last padded with silence, then waits until close() and gives nothing.
 */
class Microphone(private val samples: ByteArray, private val pauseMillis: Long = 20) : ShadowAudioRecord.AudioRecordSource {

    val drained = CountDownLatch(1)
    private val closed = CountDownLatch(1)
    private var position = 0

    init {
        ShadowAudioRecord.setSource(this)
    }

    override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
        if (position >= samples.size) {
            drained.countDown()
            closed.await()
            return 0
        }
        Thread.sleep(pauseMillis)
        val count = minOf(size, samples.size - position)
        samples.copyInto(audioData, offset, position, position + count)
        audioData.fill(0, offset + count, offset + size)
        position += count
        return size
    }

    fun close() {
        closed.countDown()
    }
}

/** Runs what was posted to the main looper until done holds, for five seconds or as many as given. */
fun await(seconds: Int = 5, done: () -> Boolean) {
    for (i in 0 until seconds * 100) {
        if (done()) break
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue(done())
}
