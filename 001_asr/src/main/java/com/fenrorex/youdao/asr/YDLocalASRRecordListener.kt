/*
 * Forwards recorder events to the owning YDLocalASR. Each frame reports a volume and is fed to
 * OfflineAsr under the current language code. When recording stops, recognition is ended and the
 * final text is delivered as a RecognitionResult. Owner fields are read at event time, so changes
 * to language or session affect later events.
 */
package com.fenrorex.youdao.asr

import com.fenrorex.logger.Logger
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.youdao.util.CommonUtil
import com.youdao.asr.OfflineAsr
import com.youdao.audio.common.AudioChunkWrapper
import com.youdao.audio.recorder.OnAudioRecordListener

internal class YDLocalASRRecordListener(private val owner: YDLocalASR) : OnAudioRecordListener {
    override fun onSilence(duration: Long) {
        Logger.e("[Error] Recognize yd local no volume")
        owner.callback?.onError(10118)
    }

    override fun onAudioFrameRecorded(data: AudioChunkWrapper?) {
        // Volume is the frame's max amplitude ratio as a percentage, or 0 when there is no frame.
        owner.callback?.onVolume(data?.maxAmplitudeRatio()?.times(100)?.toInt() ?: 0)
        // The code is looked up again for every frame, so an unsupported language raises
        // onError(5012) once per frame.
        val asrCode = CommonUtil.getASRLangCode(owner.language)
        if (asrCode != -1) {
            OfflineAsr.insertData(asrCode, data?.toBytes(), false)
            // The text returned here is discarded; only onStop delivers a result.
            OfflineAsr.getString(asrCode)
        } else {
            Logger.e("[Error] Recognize yd local language no support")
            owner.callback?.onError(5012)
        }
    }

    override fun onRelease() {
        owner.callback?.onFinished()
        // After this, later events reach no one until callback() is called again on the owner.
        owner.callback = null
    }

    override fun onReady() {
        Logger.i("[Info] Recognize yd local record onReady")
    }

    override fun onError(code: Int) {
        Logger.i("[Info] Recognize yd local record onError $code")
        owner.callback?.onError(code)
    }

    override fun onStart() {
        Logger.i("[Info] Recognize yd local record onStart")
        owner.callback?.onBeginSpeech()
    }

    override fun onStop() {
        Logger.i("[Info] Recognize yd local record onStop")
        // end runs before the language check, so recognition ends even when the language is
        // unsupported.
        OfflineAsr.end()
        val asrCode = CommonUtil.getASRLangCode(owner.language)
        if (asrCode != -1) {
            val result = OfflineAsr.getString(asrCode)
            // The fourth argument is true only for workMode 1 runs, and the fifth argument is
            // always true.
            val recognitionResult = RecognitionResult(
                owner.language!!,
                result,
                owner.session,
                owner.workMode == 1,
                true
            )
            Logger.d("[Debug] Recognize yd local result $result")
            owner.callback?.onResult(recognitionResult)
        } else {
            Logger.e("[Error] Recognize yd local language no support")
            owner.callback?.onError(5012)
        }
    }

}
