/*
 * Tests the WAV file, WAV stream and PCM stream recorders against the Microphone, whose frames are
 * read with no pause unless one is given. recording collects the recorder's events and the frames
 * handed to it. record starts a recorder and waits until every frame has been read. The expected
 * file contents are built by header and wav from the same frames. The cases cover a new file at
 * each start, release while recording, the stream's header, cutting off after silence, and a file
 * that cannot be created.
 */
package com.youdao.audio;

import static com.youdao.audio.Microphone.await;
import static com.youdao.audio.Microphone.concat;
import static com.youdao.audio.Microphone.frame;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.youdao.audio.recorder.AudioDefaultPcmStreamRecorder;
import com.youdao.audio.recorder.AudioDefaultWavFileRecorder;
import com.youdao.audio.recorder.AudioDefaultWavStreamRecorder;
import com.youdao.audio.recorder.AudioErrorCode;
import com.youdao.audio.recorder.AudioRecorder;
import com.youdao.audio.recorder.AudioRecordConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordersTest {

    private static final AudioRecordConfig CONFIG = AudioRecordConfig.SAMPLE_16K_16BIT;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Recording recording = new Recording();
    private Microphone microphone;

    @After
    public void closeMicrophone() {
        microphone.close();
    }

    /** The header of 16 kHz, 16-bit mono PCM. */
    private static byte[] header(int riffSize, int dataSize) {
        // The byte rate 32000 is 16000 Hz × 2 bytes a sample, and the block align 2 is one 16-bit
        // channel.
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(riffSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize).array();
    }

    private static byte[] wav(byte[]... frames) {
        byte[] data = concat(frames);
        // riffSize is 36 plus the data size: the 44-byte header less the 8 bytes of the RIFF id
        // and size field.
        return concat(header(36 + data.length, data.length), data);
    }

    /** Starts the recorder on a microphone that gives these frames, and waits until they are read. */
    private void record(AudioRecorder recorder, byte[]... frames) throws InterruptedException {
        microphone = new Microphone(0, frames);
        recorder.start();
        assertTrue(microphone.drained.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void wavFileRecorderRecordsTheMicrophoneAndTakesANewFileAtTheNextStart() throws Exception {
        File first = folder.newFile();
        File second = folder.newFile();
        // The silence threshold is -1 here; only the silence test, with 1000, expects a silence
        // event.
        AudioDefaultWavFileRecorder recorder = new AudioDefaultWavFileRecorder(CONFIG, first, -1, recording);
        record(recorder, frame(1000), frame(-3000));
        recorder.stop();
        await(() -> recording.events.contains("stop"));
        // The file must hold both frames after a header carrying their final sizes, so stop has
        // rewritten the header.
        assertArrayEquals(wav(frame(1000), frame(-3000)), Files.readAllBytes(first.toPath()));
        assertEquals(2, recording.frames.size());

        // close releases the drained microphone's blocked read so the first capture loop can
        // return.
        microphone.close();
        Thread.sleep(100); // lets the first capture loop see that it was stopped
        // After setFile the second run goes to the new file, and the last assertion checks that
        // the first file is left as it was.
        recorder.setFile(second);
        record(recorder, frame(2000));
        recorder.stop();
        await(() -> recording.events.size() == 5);
        // ready appears once, while start and stop come again for each run.
        assertEquals(asList("ready", "start", "stop", "start", "stop"), recording.events);
        assertArrayEquals(wav(frame(2000)), Files.readAllBytes(second.toPath()));
        assertArrayEquals(wav(frame(1000), frame(-3000)), Files.readAllBytes(first.toPath()));
    }

    @Test
    public void wavFileRecorderReleasedWhileRecordingLeavesAWholeWavFile() throws Exception {
        File file = folder.newFile();
        AudioDefaultWavFileRecorder recorder = new AudioDefaultWavFileRecorder(CONFIG, file, -1, recording);
        record(recorder, frame(700));
        // release without stop still closes the file with the final sizes in its header, so the
        // file equals a whole one-frame WAV.
        recorder.release();
        await(() -> recording.events.contains("release"));
        assertArrayEquals(wav(frame(700)), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void wavFileRecorderHandsFramesToItsFrameListenerAndCallsTheStopListener() throws Exception {
        File file = folder.newFile();
        AudioDefaultWavFileRecorder recorder = new AudioDefaultWavFileRecorder(CONFIG, file, recording, null);
        record(recorder, frame(500), frame(4000));
        // The recording is passed to stop() here, and the stop event it gets is what the next line
        // waits for.
        recorder.stop(recording);
        await(() -> recording.events.contains("stop"));
        // The frame listener gets the frames whole and in order, and the file gets the same bytes.
        assertArrayEquals(concat(frame(500), frame(4000)), recording.framesFrom(0));
        assertArrayEquals(wav(frame(500), frame(4000)), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void wavStreamRecorderHandsOnTheHeaderFirstThenThePcmFrames() throws Exception {
        AudioDefaultWavStreamRecorder recorder = new AudioDefaultWavStreamRecorder(CONFIG, recording, null);
        record(recorder, frame(100), frame(5000), frame(-5000));
        recorder.stop(recording);
        await(() -> recording.events.contains("stop"));
        // The header takes the place of the first captured frame.
        assertArrayEquals(header(-1, -1), recording.frames.get(0));
        assertArrayEquals(concat(frame(5000), frame(-5000)), recording.framesFrom(1));
    }

    @Test
    public void pcmStreamRecorderHandsOnThePcmFrames() throws Exception {
        AudioDefaultPcmStreamRecorder recorder = new AudioDefaultPcmStreamRecorder(CONFIG, recording, null);
        record(recorder, frame(100), frame(-7000));
        recorder.stop(recording);
        await(() -> recording.events.contains("stop"));
        assertArrayEquals(concat(frame(100), frame(-7000)), recording.framesFrom(0));
    }

    @Test
    public void recorderReportsSilenceOnceItOutlastsTheThresholdAndLeavesOutTheFramesAfterIt() throws Exception {
        File file = folder.newFile();
        AudioDefaultWavFileRecorder recorder = new AudioDefaultWavFileRecorder(CONFIG, file, 1000, recording);
        byte[] loud = frame(6000);
        byte[] silent = frame(0);
        // One frame each 400 ms: the silence reaches 1200 ms at the fourth silent frame.
        microphone = new Microphone(400, loud, loud, loud, silent, silent, silent, silent, silent);
        recorder.start();
        // Ten seconds covers eight frames at 400 ms each, 3.2 s in all.
        assertTrue(microphone.drained.await(10, TimeUnit.SECONDS));
        recorder.stop();
        await(() -> recording.events.contains("stop"));
        // Silence is reported once, between start and stop.
        assertEquals(asList("ready", "start", "silence", "stop"), recording.events);
        // Only three silent frames are kept. The fourth is the one at which the silence passes
        // 1000 ms, and neither it nor the fifth reaches the listener or the file.
        assertArrayEquals(concat(loud, loud, loud, silent, silent, silent), recording.framesFrom(0));
        assertArrayEquals(wav(loud, loud, loud, silent, silent, silent), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void wavFileThatCannotBeCreatedGivesAnErrorAndNoRecording() throws Exception {
        // The parent folder does not exist, so the file cannot be created.
        File file = new File(folder.getRoot(), "missing/folder.wav");
        AudioDefaultWavFileRecorder recorder = new AudioDefaultWavFileRecorder(CONFIG, file, -1, recording);
        // A microphone with no frames: any read would count down drained at once.
        microphone = new Microphone(0);
        recorder.start();
        await(() -> recording.events.size() == 2);
        // The pause gives a capture loop time to show up in the checks, had one started.
        Thread.sleep(100);
        assertEquals(asList("ready", "error " + AudioErrorCode.ERROR_WAV_FILE_CREATE_FAIL), recording.events);
        assertFalse(recorder.isStarted());
        // drained still at 1 shows that no read was made, so capture never started.
        assertEquals(1, microphone.drained.getCount());
    }
}
