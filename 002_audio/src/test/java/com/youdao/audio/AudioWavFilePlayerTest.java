/*
 * Checks that AudioWavFilePlayer plays exactly a WAV file's sample bytes, without the header, and
 * that stop ends a play partway through. It also checks that release ends the player's thread.
 * ShadowAudioTrack listeners collect each write. A second listener holds the first write of the
 * replay, so stop() is called while the player is in the middle of a play.
 */
package com.youdao.audio;

import static com.youdao.audio.Microphone.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.youdao.audio.player.AudioPlayerConfig;
import com.youdao.audio.player.AudioWavFilePlayer;
import com.youdao.audio.wav.WavFileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioWavFilePlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsExactlyTheSampleBytesOfTheFileStopEndsThePlayingAndReleaseItsThread() throws Exception {
        // Not a whole number of the player's 2048-byte reads.
        byte[] samples = new byte[5000];
        // Bytes that vary with their index, so any dropped, repeated or reordered piece fails the
        // array comparison.
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (i * 7);
        }
        File file = folder.newFile();
        WavFileWriter writer = new WavFileWriter();
        // The writer puts a 44-byte header in front of the samples, and the comparison below
        // expects none of it to be played.
        writer.openFile(file.getPath(), 16000, 1, 16);
        writer.writeData(samples, 0, samples.length);
        writer.closeFile();

        ByteArrayOutputStream played = new ByteArrayOutputStream();
        CountDownLatch written = new CountDownLatch(1);
        CountDownLatch resume = new CountDownLatch(1);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.writeBytes(data));
        AudioWavFilePlayer player = new AudioWavFilePlayer(AudioPlayerConfig.SAMPLE_16K_16BIT, file);
        player.start();
        await(() -> played.size() >= samples.length);
        assertArrayEquals(samples, played.toByteArray());

        // Played again, with the first write held until stop() has been called.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            written.countDown();
            try {
                // Holds the player's first write of the replay until the test has called stop().
                resume.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        player.start();
        assertTrue(written.await(5, TimeUnit.SECONDS));
        player.stop();
        resume.countDown();
        Thread.sleep(100);
        // Both listeners fire on the replay, so the count is the whole first play plus the one
        // held 2048-byte write. No further write after stop() may add to it.
        assertEquals(samples.length + 2048, played.size());
        player.release();
        // Finds the player's thread by its name and expects it to end within five seconds of
        // release.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Audio_AudioWavFilePlayer")) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }
}
