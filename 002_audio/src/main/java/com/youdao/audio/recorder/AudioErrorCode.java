/*
 * Integer error codes passed to OnAudioRecordListener.onError; the recorder above sends
 * ERROR_INIT_FAIL when capture setup fails.
 */
package com.youdao.audio.recorder;

public class AudioErrorCode {
    public static int ERROR_DEFAULT = 0;
    public static int ERROR_CREATE_FAIL = 1;
    public static int ERROR_START_FAIL = 2;
    public static int ERROR_STOP_FAIL = 3;
    public static int ERROR_RELEASE_FAIL = 4;
    public static int ERROR_INIT_FAIL = 5;

    public static int ERROR_WAV_FILE_CREATE_FAIL = 6;
    public static int ERROR_WAV_FILE_CLOSE_FAIL = 7;
}
