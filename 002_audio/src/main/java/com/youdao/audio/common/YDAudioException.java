/*
 * Base unchecked audio exception; callers need not declare it.
 */
package com.youdao.audio.common;

public class YDAudioException extends RuntimeException {

    public YDAudioException(String message) {
        super(message);
    }
}
