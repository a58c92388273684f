/*
 * Tests the offline recognizer with the Microphone and a callback that records what it gets.
 * Events keeps begin, result, error and finished in order and keeps the volumes apart. speak
 * releases the old microphone's blocked read before it sets a new one. recognize waits for the
 * microphone to drain, runs the given stop action, and then idles the main looper until a new
 * RecognitionResult appears. Each test first makes the model folder its language needs, because a
 * missing folder is expected to give ERROR_MODEL_NOT_FOUND.
 */
package com.fenrorex.youdao.asr

import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Looper
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.youdao.constant.YDConstant
import com.fenrorex.youdao.manager.YDEngineManage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class YDLocalASRTest {

    /**
     * Copy-on-write lists let the test read the events while callbacks may still be adding to
     * them.
     */
    private class Events : IRecognitionCallback {
        val events = CopyOnWriteArrayList<Any>()
        val volumes = CopyOnWriteArrayList<Int>()

        override fun onBeginSpeech() {
            events.add("begin")
        }

        override fun onVolume(volume: Int) {
            volumes.add(volume)
        }

        override fun onResult(result: RecognitionResult) {
            events.add(result)
        }

        override fun onError(code: Int) {
            events.add("error $code")
        }

        override fun onFinished() {
            events.add("finished")
        }
    }

    private val events = Events()
    /**
     * The cast is needed because callback returns IRecognition, not the concrete recognizer.
     */
    private val asr = YDLocalASR(RuntimeEnvironment.getApplication()).callback(events) as YDLocalASR
    /**
     * Starts with an empty microphone, so speak and closeMicrophone always have one to close.
     */
    private var microphone = Microphone(ByteArray(0))

    @After
    fun closeMicrophone() {
        microphone.close()
    }

    /** One read of the recorder, whose samples all stand at level: 500 ms at 16 kHz. */
    private fun read(level: Int): ByteArray {
        val size = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2
        val read = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
        while (read.hasRemaining()) read.putShort(level.toShort())
        return read.array()
    }

    /** Makes a new microphone for the next session, once the last capture loop has ended. */
    private fun speak(vararg reads: ByteArray) {
        // Closing first lets the old capture loop's read return 0, and the pause gives that loop
        // time to end before a new source is set.
        microphone.close()
        Thread.sleep(100)
        // All reads are joined into one array, which the Microphone hands out a read at a time.
        microphone = Microphone(reads.reduce(ByteArray::plus))
    }

    private fun recognize(stop: () -> Unit): RecognitionResult {
        val results = { events.events.filterIsInstance<RecognitionResult>() }
        val before = results().size
        // Waiting for the drain makes sure every read reached the recognizer before the stop.
        assertTrue(microphone.drained.await(5, TimeUnit.SECONDS))
        stop()
        // Comparing with the earlier count tells a fresh result from one left by an earlier
        // session.
        await { results().size > before }
        return results().last()
    }

    @Test
    fun recognizesWhatIsRecordedInBothModes() {
        File(YDConstant.ASR_MODEL_PATH, "en").mkdirs()
        // A quiet read and then a loud one: the expected text gives 2 × 500 ms and the larger
        // level, 20000, as the peak.
        speak(read(100), read(20000))
        asr.startRecognition(0, Language.ENGLISH)
        assertTrue(asr.isRecognition())
        assertEquals(0, asr.getRecognitionMode())
        val result = recognize { asr.stopRecognition() }
        assertEquals(RecognitionResult(Language.ENGLISH, "1000 ms, peak 20000", 0, false, true), result)
        assertEquals(listOf("begin", result), events.events)
        // 20·log10(level / 0.6) dB against 95 dB: 44 dB is 46 %, and 90 dB is 94 %.
        assertEquals(listOf(46, 94), events.volumes)
        assertFalse(asr.isRecognition())

        File(YDConstant.ASR_MODEL_PATH, "ko").mkdirs()
        // Three reads make 1500 ms, and mode 1 is expected to show as isMode1 true.
        speak(read(-3000), read(3000), read(0))
        asr.startRecognition(1, Language.KOREAN)
        assertEquals(1, asr.getRecognitionMode())
        assertEquals(RecognitionResult(Language.KOREAN, "1500 ms, peak 3000", 0, true, true), recognize { asr.stopRecognition() })
    }

    @Test
    fun shortAudioResultsCarryTheirSessions() {
        File(YDConstant.ASR_MODEL_PATH, "cn").mkdirs()
        // Short audio gets its language from languageSwitcher, since writeShortAudio takes none.
        asr.languageSwitcher(Language.CHINESE)
        for (session in listOf(7, 8)) {
            speak(read(session * 1000))
            // The test starts each short-audio session with state 1 and no bytes, and ends it with
            // state 3 in recognize; the audio itself comes from the microphone.
            asr.writeShortAudio(1, session, null)
            assertTrue(asr.isRecognition())
            val result = recognize { asr.writeShortAudio(3, session, null) }
            // Session 7 reads at level 7000 and session 8 at 8000, so both the peak and the
            // session number tie each result to its own session.
            assertEquals(RecognitionResult(Language.CHINESE, "500 ms, peak ${session * 1000}", session, false, true), result)
        }
    }

    @Test
    fun languageOrModelThatIsMissingGivesAnErrorAndNoRecording() {
        File(YDConstant.ASR_MODEL_PATH, "jp").delete()
        asr.startRecognition(0, Language.FRENCH)
        asr.startRecognition(1, Language.JAPANESE)
        // The pause and the idle let any posted error reach Events before the list is checked.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("error 5012", "error ${YDEngineManage.ERROR_MODEL_NOT_FOUND}"), events.events)
        // A count still at 1 shows that no read drained the default empty microphone, so no
        // recording started.
        assertEquals(1, microphone.drained.count)
    }

    @Test
    fun destroyReleasesTheRecorderAndFinishesOnce() {
        File(YDConstant.ASR_MODEL_PATH, "en").mkdirs()
        speak(read(1000))
        asr.startRecognition(0, Language.ENGLISH)
        assertTrue(microphone.drained.await(5, TimeUnit.SECONDS))
        asr.destroy()
        // A second destroy is expected to add no second finished event.
        asr.destroy()
        await { events.events.contains("finished") }
        // Waits and idles again so that a late second finished event would show in the list.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("begin", "finished"), events.events)
    }
}
