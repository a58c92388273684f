/*
 * Runs the offline recognizer end to end on a WAV file. The file's sample bytes go to the
 * Microphone, which ShadowAudioRecord reads as the recorder's input, and the callback prints each
 * event. The flags ended and finished are set by the callback and polled by await, which idles the
 * main looper between checks. After starting, the run waits for the microphone to drain, stops,
 * and waits for a result or an error. Then it destroys the recognizer and waits for onFinished.
 */
package com.fenrorex.youdao.asr

import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.youdao.constant.YDConstant
import com.youdao.audio.wav.WavFileReader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The example: an app that recognizes a WAV file (16 kHz, 16-bit, mono) played as the microphone,
 * outside the default test run. From the root:
 * mvn -q test -Dtest=AsrExample -Dsurefire.failIfNoSpecifiedTests=false -Dwav=/path/speech.wav -Dlang=en
 */
@RunWith(RobolectricTestRunner::class)
class AsrExample {

    /**
     * Any -Dlang code outside this map makes getValue throw. French and German have no entry in
     * modelFolders below, so no model folder is made for them.
     */
    private val languages = mapOf("en" to Language.ENGLISH, "zh" to Language.CHINESE, "ja" to Language.JAPANESE,
            "ko" to Language.KOREAN, "fr" to Language.FRENCH, "de" to Language.GERMAN)
    private val modelFolders = mapOf(Language.ENGLISH to "en", Language.CHINESE to "cn", Language.JAPANESE to "jp",
            Language.KOREAN to "ko")

    @Test
    fun recognizeWavFile() {
        val language = languages.getValue(System.getProperty("lang", "en"))
        // The model folder, as a device with the model installed has it.
        modelFolders[language]?.let { File(YDConstant.ASR_MODEL_PATH, it).mkdirs() }
        val microphone = Microphone(readSamples(System.getProperty("wav")))

        var ended = false
        var finished = false
        val asr = YDLocalASR(RuntimeEnvironment.getApplication())
        asr.callback(object : IRecognitionCallback {
            override fun onBeginSpeech() = println("begin of speech")

            override fun onVolume(volume: Int) = println("volume $volume")

            override fun onResult(result: RecognitionResult) {
                println("result: \"${result.text}\", language ${result.language}, session ${result.session}, " +
                        "mode 1 ${result.isMode1}, final ${result.isFinal}")
                ended = true
            }

            override fun onError(code: Int) {
                println("error $code")
                ended = true
            }

            override fun onFinished() {
                println("finished")
                finished = true
            }
        })
        asr.startRecognition(0, language)
        // The 600-second wait leaves room for a long file, since the microphone pauses 20 ms
        // before each read it hands out.
        if (!ended) {
            await(600) { microphone.drained.count == 0L }
            asr.stopRecognition()
            await { ended }
        }
        // The microphone is closed only after onFinished has been seen; close is what lets the
        // microphone's blocked last read return.
        asr.destroy()
        await { finished }
        microphone.close()
    }

    /**
     * Reads the sample bytes in 4096-byte pieces until readData gives 0 or -1. openFile has
     * already skipped the header, so only PCM data reaches the microphone.
     */
    private fun readSamples(path: String): ByteArray {
        val reader = WavFileReader()
        reader.openFile(path)
        val samples = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        var read = reader.readData(buffer, 0, buffer.size)
        while (read > 0) {
            samples.write(buffer, 0, read)
            read = reader.readData(buffer, 0, buffer.size)
        }
        reader.closeFile()
        return samples.toByteArray()
    }
}
