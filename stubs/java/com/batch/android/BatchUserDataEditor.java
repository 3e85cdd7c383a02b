// Stand-in for Batch's BatchUserDataEditor (com.batch.android:batch-sdk, not served; a push service): takes the
// identifier the app sets.
package com.batch.android;

public class BatchUserDataEditor {

    BatchUserDataEditor() {
    }

    public BatchUserDataEditor setIdentifier(String identifier) {
        return this;
    }

    public void save() {
    }
}
