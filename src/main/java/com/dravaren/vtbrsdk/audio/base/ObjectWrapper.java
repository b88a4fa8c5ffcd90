package com.dravaren.vtbrsdk.audio.base;

/**
 * Holder for a value set from another thread.
 */
public class ObjectWrapper<T> {
    private volatile T value;

    public void set(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
