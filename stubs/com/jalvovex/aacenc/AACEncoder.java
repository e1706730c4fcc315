/*
 * Stand-in for the native AAC encoder (AACEncoder and its .so), which can't be had here. Only its
 * crash test: crash_test() crashes the calling thread, as the native test does, so that the crash
 * handler has a crash to record.
 */
package com.jalvovex.aacenc;

public class AACEncoder {

    public void crash_test() {
        throw new IllegalStateException("AACEncoder crash_test");
    }
}
