/*
 * Runs doInBackground on a new thread started by execute, then passes its result to onResult on
 * the activity's UI thread. The cancelled flag set by cancel is checked on the worker thread and
 * again on the UI thread, so onCancelled replaces onResult and can run on either thread.
 */
package com.brabevel.sdk.util;

import android.app.Activity;

public abstract class ActivityBackgroundTask<T> {

    public Thread thread = null;

    public boolean cancelled = false;

    public abstract T doInBackground();

    public abstract Activity getActivity();

    public abstract void onResult(T result);

    public abstract void onCancelled();

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void execute() {
        thread = new Thread(new Runnable() {
            public void run() {
                final T result = doInBackground();
                if (isCancelled()) {
                    onCancelled();
                    return;
                }
                // With no activity the result is dropped and neither callback runs.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (isCancelled()) {
                            onCancelled();
                            return;
                        }
                        onResult(result);
                    }
                });
            }
        });
        thread.start();
    }
}
