/*
 * Callback used by the background tasks to hand back one result value.
 */
package com.gartezo.utils;

public interface IListener<T> {
    public void onCall(T value);
}
