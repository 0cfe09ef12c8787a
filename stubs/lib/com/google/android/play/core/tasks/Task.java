/*
 * Stand-in for Play Core's Task (see appupdate.AppUpdateManagerFactory): an already completed
 * result, handed to success listeners on the main thread.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    /**
     * Always succeeds; unlike Play Core's Task, there is no failure listener or getResult.
     */
    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
