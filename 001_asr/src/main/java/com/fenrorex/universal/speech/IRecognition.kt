/*
 * Declares a speech recognizer fed by a live stream, short chunks tagged with a state and session,
 * or a file, reporting through IRecognitionCallback; callback and languageSwitcher return the
 * recognizer so calls can chain.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.entity.language.Language

/**
 * A speech recognizer. Results and errors reach the callback.
 */
interface IRecognition {

    fun callback(callback: IRecognitionCallback): IRecognition

    fun destroy()

    fun getRecognitionMode(): Int

    fun isRecognition(): Boolean

    fun languageSwitcher(language: Language): IRecognition

    fun startRecognition(mode: Int, language: Language)

    fun stopRecognition()

    fun writeFileAudio(session: Int, audioFile: String)

    fun writeShortAudio(state: Int, session: Int, audio: ByteArray?)

    fun writeStreamAudio(audio: ByteArray)
}
