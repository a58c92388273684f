package com.fenrorex.universal.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ExecutorManager private constructor() {

    /**
     * Runs tasks one at a time, in the order given.
     */
    val commonThread: ExecutorService = Executors.newSingleThreadExecutor()

    companion object {
        private val manager = ExecutorManager()

        /**
         * Returns the one shared manager.
         */
        fun build(): ExecutorManager = manager
    }
}
