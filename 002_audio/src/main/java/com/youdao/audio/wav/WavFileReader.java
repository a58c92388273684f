package com.youdao.audio.wav;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the samples of a PCM WAV file. A reader whose file could not be opened reads nothing.
 */
public class WavFileReader {

    private DataInputStream mInputStream;

    /**
     * Opens the file and reads past its header, up to the start of the data chunk.
     */
    public void openFile(String path) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        try {
            byte[] chunk = new byte[8];
            in.readFully(chunk);
            byte[] format = new byte[4];
            in.readFully(format);
            if (!"RIFF".equals(chunkId(chunk)) || !"WAVE".equals(new String(format, StandardCharsets.US_ASCII))) {
                throw new IOException("Not a WAV file: " + path);
            }
            in.readFully(chunk);
            while (!"data".equals(chunkId(chunk))) {
                // Skips the other chunks, each padded to an even size.
                int size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                in.readFully(new byte[size + (size & 1)]);
                in.readFully(chunk);
            }
        } catch (IOException e) {
            in.close();
            throw e;
        }
        mInputStream = in;
    }

    private static String chunkId(byte[] chunk) {
        return new String(chunk, 0, 4, StandardCharsets.US_ASCII);
    }

    /**
     * Returns how many sample bytes were read, or -1 at the end of the file and once it is closed.
     */
    public int readData(byte[] buffer, int offset, int count) {
        if (mInputStream == null) {
            return -1;
        }
        try {
            return mInputStream.read(buffer, offset, count);
        } catch (IOException e) {
            return -1;
        }
    }

    public void closeFile() throws IOException {
        if (mInputStream != null) {
            mInputStream.close();
        }
    }
}
