// Stand-in for Firebase Storage (com.google.firebase.storage.StorageTask): runs one file copy on a background
// thread and calls its listeners on the main thread; a listener added after the end is called too.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StorageTask<ResultT> {
    private final ResultT snapshot;
    private final List<Runnable> onSuccess = new ArrayList<>();
    private final List<Runnable> onFailure = new ArrayList<>();
    private boolean done;
    private Exception error;

    StorageTask(ResultT snapshot) {
        this.snapshot = snapshot;
    }

    void start(Callable<Object> work) {
        new Thread(() -> {
            try {
                work.call();
                finish(null);
            } catch (Exception e) {
                finish(e);
            }
        }).start();
    }

    private synchronized void finish(Exception e) {
        error = e;
        done = true;
        for (Runnable listener : e == null ? onSuccess : onFailure) {
            post(listener);
        }
    }

    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        return on(true, () -> listener.onSuccess(snapshot));
    }

    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        return on(false, () -> listener.onFailure(error));
    }

    // Progress is told once, when the copy has finished
    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        return on(true, () -> listener.onProgress(snapshot));
    }

    // A copy is never paused
    public StorageTask<ResultT> addOnPausedListener(OnPausedListener<? super ResultT> listener) {
        return this;
    }

    private synchronized StorageTask<ResultT> on(boolean success, Runnable listener) {
        if (!done) {
            (success ? onSuccess : onFailure).add(listener);
        } else if ((error == null) == success) {
            post(listener);
        }
        return this;
    }

    private static void post(Runnable listener) {
        new Handler(Looper.getMainLooper()).post(listener);
    }
}
