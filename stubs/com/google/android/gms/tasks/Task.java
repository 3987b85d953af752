/* Stand-in for Google Play services' Task: a pending-or-completed result whose listeners run on the main thread. */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<OnCompleteListener<T>> waiting = new ArrayList<>();

    public Task() {
    }

    public static <T> Task<T> forResult(T value) {
        Task<T> task = new Task<>();
        task.setResult(value);
        return task;
    }

    public static <T> Task<T> forException(Exception e) {
        Task<T> task = new Task<>();
        task.setException(e);
        return task;
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        // Google's TaskCompletionSource rejects a null exception with NullPointerException rather
        // than IllegalArgumentException.
        if (e == null) {
            throw new IllegalArgumentException("exception is null");
        }
        finish(null, e);
    }

    private void finish(T value, Exception e) {
        List<OnCompleteListener<T>> toCall;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            toCall = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (OnCompleteListener<T> l : toCall) {
            post(l);
        }
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> l) {
        synchronized (this) {
            if (!complete) {
                waiting.add(l);
                return this;
            }
        }
        post(l);
        return this;
    }

    private void post(final OnCompleteListener<T> l) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Task.this);
            }
        });
    }

    /** Whether the task completed successfully. */
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** The result (null unless successful). */
    public synchronized T getResult() {
        // Gives null while pending or failed, where Google's Task throws IllegalStateException
        // while pending and RuntimeExecutionException, wrapping the failure, once it has failed.
        return result;
    }

    /** The failure, or null. */
    public synchronized Exception getException() {
        return exception;
    }
}
