package com.fenrorex.youdao.constant

import android.os.Environment

import java.io.File

object YDConstant {

    /**
     * The folder of the offline ASR models, with one subfolder a language: en, cn, jp and ko.
     */
    val ASR_MODEL_PATH: String = File(Environment.getExternalStorageDirectory(), "Youdao/SpeechRecognitionSDK/model").path
}
