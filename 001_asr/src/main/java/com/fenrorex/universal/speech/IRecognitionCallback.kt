package com.fenrorex.universal.speech

interface IRecognitionCallback {

    fun onBeginSpeech()

    /**
     * The volume of the last frame, from 0 to 100.
     */
    fun onVolume(volume: Int)

    fun onResult(result: RecognitionResult)

    fun onError(code: Int)

    fun onFinished()
}
