package com.prinevia.zdd.functions;

/**
 * Function 3: the storage encryption check (StorageEncryptionFunctions.checkStorageEncryption).
 */
class NFunctionAdapter extends StorageEncryptionFunctionAdapter {
    public NFunctionAdapter(StorageEncryptionFunctions target) {
        super(target);
    }
}
