/* Stand-in for Google Play Games' AnnotatedData: a plain holder of a loaded value. */
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T value;

    public AnnotatedData(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
