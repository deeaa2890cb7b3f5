// Stand-in for Firebase Storage (com.google.firebase.storage.StorageMetadata).
package com.google.firebase.storage;

/**
 * Carries only size, unlike Firebase.
 */
public class StorageMetadata {
    private final long sizeBytes;

    StorageMetadata(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
