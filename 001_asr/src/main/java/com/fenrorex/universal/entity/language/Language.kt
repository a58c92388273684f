package com.fenrorex.universal.entity.language

/**
 * The app's languages. The offline engine has models for the first four only.
 */
enum class Language {
    ENGLISH,
    CHINESE,
    JAPANESE,
    KOREAN,
    FRENCH,
    GERMAN
}
