package com.miremex.util;

/**
 * Holds one value, so that a list of plain values can be edited as a list of rows.
 */
public class Wrapper<T> {
    private T value;

    public Wrapper(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
