/*
 * Unchecked exception for audio state errors, carrying only a message.
 */
package com.youdao.audio.common;

public class IllegalAudioStateException extends YDAudioException {

    public IllegalAudioStateException(String message) {
        super(message);
    }

}
