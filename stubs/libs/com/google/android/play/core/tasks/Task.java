/*
 * Stand-in for Play Core's task (com.google.android.play.core.tasks), which is not served: the
 * result of a review call. Listeners added after completion run at once, like Play's on the main
 * thread.
 */
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private boolean complete;
    private boolean successful;
    private T result;
    private Exception exception;
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();

    public boolean isSuccessful() {
        return successful;
    }

    /** The result of a successful task. */
    public T getResult() {
        if (!successful)
            throw new IllegalStateException("task not successful", exception);
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete)
            listener.onComplete(this);
        else
            listeners.add(listener);
        return this;
    }

    void setResult(T value) {
        result = value;
        successful = true;
        finish();
    }

    void setException(Exception e) {
        exception = e;
        finish();
    }

    private void finish() {
        complete = true;
        for (OnCompleteListener<T> listener : listeners)
            listener.onComplete(this);
        listeners.clear();
    }

    /** Completes tasks: the review stand-in's way to answer. */
    public static class Source<T> {
        private final Task<T> task = new Task<>();

        public Task<T> getTask() {
            return task;
        }

        public void setResult(T value) {
            task.setResult(value);
        }

        public void setException(Exception e) {
            task.setException(e);
        }
    }
}
