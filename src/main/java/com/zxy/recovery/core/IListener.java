package com.zxy.recovery.core;

/**
 * Callback that the backup tasks call once, on the UI thread, with their result.
 */
public interface IListener<T> {
    public void onCall(T value);
}
