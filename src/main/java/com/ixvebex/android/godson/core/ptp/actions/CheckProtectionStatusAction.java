/*
 * Asks the camera for one object's level-1 info and reports whether that object is protected. exec
 * sends a single RetrieveObjectLevel1Command through the given PtpIO. It then calls the camera's
 * onProtectionStatusChecked once, passing back the object reference and upload batch id it was
 * built with.
 */
package com.ixvebex.android.godson.core.ptp.actions;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.RetrieveObjectLevel1Command;

public class CheckProtectionStatusAction extends PtpAction {

    private static final String TAG = CheckProtectionStatusAction.class.getSimpleName();
    private final long objectRef;
    private final long uploadBatchId;
    private final PtpCamera camera;

    public CheckProtectionStatusAction(PtpCamera camera, long objectRef, long uploadBatchId){
        this.camera = camera;
        this.objectRef = objectRef;
        this.uploadBatchId = uploadBatchId;

    }

    @Override
    public void exec(PtpIO ptpIO) {
        RetrieveObjectLevel1Command cmd = new RetrieveObjectLevel1Command(this.camera, this.objectRef , this);
        ptpIO.handleCommand(cmd);
        // Only response 0x2001 with object info present counts as success; otherwise the status is
        // reported as null together with the command-failure error.
        if (cmd.getResponseCode() != 0x2001 || cmd.getObjectInfo() == null){
            camera.onProtectionStatusChecked(this.objectRef, null, this.uploadBatchId,
                    FlashCoreError.FAILED_TO_EXECUTE_CHECK_PROTECTION_STATUS_COMMAND);
        } else {

            // Any nonzero protection status counts as protected, e.g. 1 gives true and 0 gives
            // false.
            final boolean isProtected = cmd.getObjectInfo().getProtectionStatus()  != 0;
            camera.onProtectionStatusChecked(this.objectRef, isProtected, this.uploadBatchId,
                    FlashCoreError.SUCCESS);
        }
    }

    /**
     * Empty override, so reset here writes no log line, unlike the base class.
     */
    @Override
    public void reset() {

    }

    @Override
    public String getDescription() {
        return "【"+this.objectRef+"】";
    }

    @Override
    public String getDisplayName() {
        return CheckProtectionStatusAction.class.getSimpleName();
    }
}
