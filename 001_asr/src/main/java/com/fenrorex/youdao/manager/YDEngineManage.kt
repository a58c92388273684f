package com.fenrorex.youdao.manager

import com.fenrorex.youdao.constant.YDConstant

import java.io.File

/**
 * Each init returns 0 when the language's model folder under YDConstant.ASR_MODEL_PATH is there,
 * and otherwise ERROR_MODEL_NOT_FOUND.
 */
class YDEngineManage {

    fun initASREnEngine(): Int = initASREngine("en")

    fun initASRCnEngine(): Int = initASREngine("cn")

    fun initASRJpEngine(): Int = initASREngine("jp")

    fun initASRKoEngine(): Int = initASREngine("ko")

    private fun initASREngine(modelFolder: String): Int {
        return if (File(YDConstant.ASR_MODEL_PATH, modelFolder).isDirectory) 0 else ERROR_MODEL_NOT_FOUND
    }

    companion object {
        const val ERROR_MODEL_NOT_FOUND = 5013
    }
}
