/*
 * Wraps one AudioTrack. initPlayer must run first, since every other method uses the track it
 * creates. startPlayer and stopPlayer bracket each play, and release frees the track.
 */
package com.youdao.audio.player;

import android.media.AudioTrack;

/**
 * 音频播放: one AudioTrack, set up once, started and stopped for each play, released at the end.
 */
public class AudioPlayer {

    private AudioTrack mAudioTrack;

    public void initPlayer(AudioPlayerConfig config) {
        int minBufferSize = AudioTrack.getMinBufferSize(config.sampleRateInHz(), config.channelConfig(), config.encodingFormat());
        mAudioTrack = new AudioTrack(config.streamType(), config.sampleRateInHz(), config.channelConfig(),
                config.encodingFormat(), minBufferSize, config.mode());
    }

    public void startPlayer(AudioPlayerConfig config) {
        mAudioTrack.play();
    }

    public int play(byte[] audioData, int offset, int count) {
        // Returns what AudioTrack.write returns: the count of bytes written, or a negative error
        // code.
        return mAudioTrack.write(audioData, offset, count);
    }

    public void stopPlayer() {
        mAudioTrack.stop();
    }

    public void release() {
        mAudioTrack.release();
    }
}
