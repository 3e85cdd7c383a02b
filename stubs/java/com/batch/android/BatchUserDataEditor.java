// Stand-in for Batch's BatchUserDataEditor (com.batch.android:batch-sdk, not served): save() applies the identifier.
package com.batch.android;

public class BatchUserDataEditor {

    private String identifier;

    BatchUserDataEditor() {
    }

    public BatchUserDataEditor setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public void save() {
        Batch.User.identifier = identifier;
    }
}
