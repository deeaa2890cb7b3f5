// Stand-in for Firebase Storage (com.google.firebase.storage.OnPausedListener).
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {
    void onPaused(ProgressT snapshot);
}
