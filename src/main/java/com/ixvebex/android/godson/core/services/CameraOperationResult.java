/*
 * Pairs a camera operation's mappable data with its error value. Both are fixed at construction,
 * and nothing checks either one for null.
 */
package com.ixvebex.android.godson.core.services;

import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.dtos.IMappable;

public class CameraOperationResult {

    private final IMappable data;
    private final FlashCoreError error;

    public CameraOperationResult(IMappable data, FlashCoreError error) {
        this.data = data;
        this.error = error;
    }


    public IMappable getData() {
        return data;
    }

    public FlashCoreError getError() {
        return error;
    }
}
