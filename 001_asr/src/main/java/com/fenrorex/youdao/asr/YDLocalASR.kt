/*
 * Runs on-device speech recognition. A run starts from startRecognition or from writeShortAudio
 * with state 1. The language is mapped to a code, the matching engine is initialized, and then, on
 * the shared common thread, OfflineAsr is initialized with the model directory, the WAV recorder
 * starts and recognition begins. Recorded frames and the final text come back through
 * YDLocalASRRecordListener, which reads this instance's callback, language, session and workMode
 * at event time. Stopping the recorder, through stopRecognition or state 3, makes the listener
 * collect the result. Errors and results go only to callback, so it should be set before a run
 * starts.
 */
package com.fenrorex.youdao.asr

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment

import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognition
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.youdao.constant.YDConstant
import com.fenrorex.youdao.manager.YDEngineManage
import com.fenrorex.youdao.util.CommonUtil
import com.youdao.asr.OfflineAsr
import com.youdao.audio.recorder.AudioDefaultWavFileRecorder
import com.youdao.audio.recorder.AudioRecordConfig

import java.io.File
import java.lang.ref.WeakReference

class YDLocalASR(context: Context) : IRecognition {

    /**
     * A weak reference does not keep the context reachable. If the context has been collected,
     * get() returns null and OfflineAsr.initial receives null.
     */
    private val mContextRef: WeakReference<Context> = WeakReference(context)

    internal var callback: IRecognitionCallback? = null

    /**
     * This is -1 until startRecognition sets it. The listener passes workMode == 1 into each
     * RecognitionResult.
     */
    internal var workMode = -1

    /**
     * This is set true when a run starts and cleared only inside stopRecognition's worker task.
     * isRecognition can therefore still return true briefly after stopRecognition returns.
     */
    private var isRecognizing = false

    internal var language: Language? = null

    private var mAudioer: AudioDefaultWavFileRecorder? = null

    private val DATA_MODEL_PATH = YDConstant.ASR_MODEL_PATH

    /**
     * The session comes from writeShortAudio and is copied into each RecognitionResult. It stays
     * unchanged for runs started by startRecognition.
     */
    internal var session = 0

    private var mEngineManager: YDEngineManage? = null

    init {
        val recordHandler = YDLocalASRRecordListener(this)
        // The audioFile getter runs here, so the directory under external storage is created when
        // this object is constructed.
        mAudioer = AudioDefaultWavFileRecorder(AudioRecordConfig.SAMPLE_16K_16BIT, audioFile, -1, recordHandler)
        mEngineManager = YDEngineManage()
    }

    override fun callback(callback: IRecognitionCallback): IRecognition {
        this.callback = callback
        return this
    }

    /**
     * Releases the recorder and clears it and the engine manager, so later calls on this instance
     * find them null. The listener is cleared once the release has reached it as onFinished.
     */
    override fun destroy() {
        mAudioer?.release()
        mAudioer = null
        mEngineManager = null
    }

    override fun getRecognitionMode(): Int {
        return workMode
    }

    override fun isRecognition(): Boolean {
        return isRecognizing
    }

    override fun languageSwitcher(language: Language): IRecognition {
        this.language = language
        return this
    }

    /**
     * Mode 0 uses the short model and mode 1 does not. With any other mode the fields are stored
     * and isRecognizing becomes true, but nothing starts. For example, mode 1 with a language
     * whose code is -1 only logs and sends onError(5012).
     */
    override fun startRecognition(mode: Int, language: Language) {
        workMode = mode
        isRecognizing = true
        this.language = language
        when (workMode) {
            0 -> {
                val asrCode = CommonUtil.getASRLangCode(language)
                if (asrCode != -1) {
                    handleRecognize(true, asrCode)
                } else {
                    Logger.e("[Error] Recognize yd local language no support")
                    callback?.onError(5012)
                }
            }
            1 -> {
                val asrCode = CommonUtil.getASRLangCode(language)
                if (asrCode != -1) {
                    handleRecognize(false, asrCode)
                } else {
                    Logger.e("[Error] Recognize yd local language no support")
                    callback?.onError(5012)
                }
            }
            else -> {
            }
        }
    }

    /**
     * This work is queued on the common thread. Only the first call during a run stops the
     * recorder, and the listener's onStop then reads the result. Later calls do nothing.
     */
    override fun stopRecognition() {
        ExecutorManager
                .build()
                .commonThread
                .execute {
                    if (isRecognizing) {
                        isRecognizing = false
                        mAudioer?.stop()
                    }
                }
    }

    override fun writeFileAudio(session: Int, audioFile: String) {

    }

    /**
     * State 1 starts a short-model run in the language last set by languageSwitcher or
     * startRecognition. State 3 stops the run, and other states are ignored.
     */
    override fun writeShortAudio(state: Int, session: Int, audio: ByteArray?) {
        when (state) {
            1 -> {
                val asrCode = CommonUtil.getASRLangCode(language)
                if (asrCode != -1) {
                    this@YDLocalASR.session = session
                    isRecognizing = true
                    handleRecognize(true, asrCode)
                } else {
                    Logger.e("[Error] Recognize yd local language no support")
                    callback?.onError(5012)
                }
            }
            3 -> stopRecognition()
            else -> {
            }
        }
    }

    override fun writeStreamAudio(audio: ByteArray) {

    }

    @SuppressLint("CheckResult")
    private fun handleRecognize(isShortModel: Boolean,asrCode: Int) {
        when (asrCode) {
            0 -> {
                val state = mEngineManager?.initASREnEngine()
                if (state != 0) {
                    callback?.onError(state!!)
                } else {
                    recognizer(isShortModel,asrCode, "$DATA_MODEL_PATH/en")
                }
            }
            1 -> {
                val state = mEngineManager?.initASRCnEngine()
                if (state != 0) {
                    callback?.onError(state!!)
                } else {
                    recognizer(isShortModel,asrCode, "$DATA_MODEL_PATH/cn")
                }
            }
            2 -> {
                val state = mEngineManager?.initASRJpEngine()
                if (state != 0) {
                    callback?.onError(state!!)
                } else {
                    recognizer(isShortModel, asrCode,"$DATA_MODEL_PATH/jp")
                }
            }
            3 -> {
                val state = mEngineManager?.initASRKoEngine()
                if (state != 0) {
                    callback?.onError(state!!)
                } else {
                    recognizer(isShortModel,asrCode, "$DATA_MODEL_PATH/ko")
                }
            }
            else -> {
            }
        }
    }

    /**
     * The initializer's result is only logged: the recorder and recognition start whatever it
     * returns. Recording starts before startAsr.
     */
    private fun recognizer(isShortModel: Boolean,asrCode: Int, dataDir: String) {
        ExecutorManager
                .build()
                .commonThread
                .execute {
                    Logger.d("[Debug] Recognize initializer start")
                    val initial = OfflineAsr.initial(mContextRef.get(), asrCode, dataDir)
                    Logger.d("[Debug] Recognize initializer result $initial")
                    // 开始录制
                    mAudioer?.start()

                    // 开始asr
                    OfflineAsr.startAsr(asrCode, isShortModel)
                    Logger.d("[Debug] Recognize start doing")

                }
    }

    /**
     * The path is rebuilt on every access and missing directories are created, but the WAV file
     * itself is not created here.
     */
    private val audioFile: File get() {
        var file = File(Environment.getExternalStorageDirectory(), "/Youdao/SpeechRecognitionSDK/")
        if (!file.exists() || !file.isDirectory) {
            file.mkdirs()
        }
        file = File(file, "YoudaoTemp.wav")
        return file
    }

}
