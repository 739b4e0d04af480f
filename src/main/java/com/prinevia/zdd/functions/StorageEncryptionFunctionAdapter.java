package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

class StorageEncryptionFunctionAdapter implements JsonTask
{
    private final StorageEncryptionFunctions delegate;
    
    public StorageEncryptionFunctionAdapter(final StorageEncryptionFunctions delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public Object run(final JSONArray json) {
        // There is no catch here, because checkStorageEncryption can only throw unchecked
        // exceptions, and those pass through unchanged.
        return delegate.checkStorageEncryption(json);
    }
}
