package com.youdao.audio.wav;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes PCM samples to a WAV file. The capture thread writes while the work thread opens and
 * closes, so each call holds the lock.
 */
public class WavFileWriter {

    private static final String TAG = "WavFileWriter";

    private RandomAccessFile mFile;
    private WavStreamHeader mHeader;
    private int mDataSize;

    public synchronized void openFile(String path, int sampleRateInHz, int channels, int bitsPerSample) throws IOException {
        mFile = new RandomAccessFile(path, "rw");
        mFile.setLength(0);
        mHeader = new WavStreamHeader(sampleRateInHz, channels, bitsPerSample);
        mDataSize = 0;
        mFile.write(mHeader.toBytes(mDataSize));
    }

    /**
     * A write after closeFile(), such as the capture loop's last frame, is dropped.
     */
    public synchronized boolean writeData(byte[] buffer, int offset, int count) {
        if (mFile == null) {
            return false;
        }
        try {
            mFile.write(buffer, offset, count);
            mDataSize += count;
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            return false;
        }
    }

    /**
     * Writes the final sizes into the header and closes the file.
     */
    public synchronized void closeFile() throws IOException {
        if (mFile == null) {
            return;
        }
        try {
            mFile.seek(0);
            mFile.write(mHeader.toBytes(mDataSize));
        } finally {
            mFile.close();
            mFile = null;
        }
    }
}
