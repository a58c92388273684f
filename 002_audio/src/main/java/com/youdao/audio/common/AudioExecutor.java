package com.youdao.audio.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs audio loops on background threads and posts callbacks to the main looper. Each audio task
 * gets a thread of its own while it runs, so a capture loop and a play loop can run at once.
 */
public class AudioExecutor {

    private static final ExecutorService AUDIO_THREADS = Executors.newCachedThreadPool();

    public static void executeInAudioThread(Runnable runnable) {
        AUDIO_THREADS.execute(runnable);
    }

    public static void executeInUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
