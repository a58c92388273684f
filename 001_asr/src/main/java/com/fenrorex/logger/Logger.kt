/*
 * Sends debug, info and error messages to Android's log under one shared tag.
 */
package com.fenrorex.logger

import android.util.Log

object Logger {

    private const val TAG = "Fenrorex"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
