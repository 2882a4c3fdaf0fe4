/*
 * Receives a camera operation's outcome as a mappable result together with an error value.
 */
package com.ixvebex.android.godson.core.services;

import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.dtos.IMappable;

public interface CameraOperationCallback {

    void callback(IMappable result, FlashCoreError err);
}
