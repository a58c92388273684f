package com.fenrorex.universal.speech

import com.fenrorex.universal.entity.language.Language

/**
 * The text recognized in one session. isMode1 is true when the recognition ran in mode 1, and
 * isFinal when the text is the session's final one.
 */
data class RecognitionResult(
    val language: Language,
    val text: String,
    val session: Int,
    val isMode1: Boolean,
    val isFinal: Boolean
)
