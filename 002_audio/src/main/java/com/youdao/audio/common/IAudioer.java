/*
 * Base class for audio components. Its constructor starts a dedicated HandlerThread named "Audio_"
 * plus the subclass name and binds workHandler to that thread's looper. The thread runs until its
 * looper is quit, as AudioWavFilePlayer.release does. Subclasses supply the start, stop and
 * release lifecycle.
 */
package com.youdao.audio.common;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class IAudioer {
    
    public interface OnStopListener {
        
        void onStop();
        
        void onStopFail(int errCode);
        
    }
    
    protected Handler workHandler;
    
    public IAudioer() {
        HandlerThread mInnerThread = new HandlerThread("Audio_" + getClass().getSimpleName());
        mInnerThread.start();
        workHandler = new Handler(mInnerThread.getLooper());
    }
    
    protected abstract void init();
    
    public abstract void start();
    
    public abstract void stop();
    
    public abstract void stop(OnStopListener listener);
    
    public abstract boolean isStarted();
    
    public abstract void release();
    
    public abstract boolean isReleased();
}
