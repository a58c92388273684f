package com.fenrorex.youdao.util

import com.fenrorex.universal.entity.language.Language

object CommonUtil {

    /**
     * The offline engine's code of a language, or -1 for a language it lacks or none.
     */
    fun getASRLangCode(language: Language?): Int {
        return when (language) {
            Language.ENGLISH -> 0
            Language.CHINESE -> 1
            Language.JAPANESE -> 2
            Language.KOREAN -> 3
            else -> -1
        }
    }
}
