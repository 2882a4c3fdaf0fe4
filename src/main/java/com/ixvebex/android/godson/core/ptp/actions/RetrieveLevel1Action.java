/*
 * Fetches the level-1 info of one object and hands it to the camera's onObjectLevel1Retrieved
 * together with the priority the action was created with. exec runs a single
 * RetrieveObjectLevel1Command and makes exactly one callback per run. It picks the error code from
 * the response and from the DTO's own validity check.
 */
package com.ixvebex.android.godson.core.ptp.actions;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel1DTO;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.RetrieveObjectLevel1Command;

/**
 *获取LEVEL1的信息的PTP Action
 */
public class RetrieveLevel1Action extends PtpAction {

    private static final String TAG = RetrieveLevel1Action.class.getSimpleName();
    private final long objectRef;
    private final ActionPriority priority;
    private final PtpCamera camera;

    public RetrieveLevel1Action(PtpCamera camera, long objectRef, ActionPriority priority) {
        this.camera = camera;
        this.objectRef = objectRef;
        this.priority = priority;
    }

    @Override
    public void exec(PtpIO ptpIO) {
        RetrieveObjectLevel1Command cmd = new RetrieveObjectLevel1Command(this.camera, this.objectRef, this);
        ptpIO.handleCommand(cmd);
        // A response other than 0x2001 or missing object info yields a DTO built from the object
        // reference alone, so the camera still learns which object failed.
        if (cmd.getResponseCode() != 0x2001 || cmd.getObjectInfo() == null) {
            camera.onObjectLevel1Retrieved(new PtpObjectLevel1DTO(this.objectRef, false),
                    this.priority,
                    FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND);
        } else {
            PtpObjectInfoDTO objectInfo = cmd.getObjectInfo();
            PtpObjectLevel1DTO level1 = new PtpObjectLevel1DTO(objectInfo);
            // Validity is judged on the level-1 DTO. An invalid DTO is still delivered, only with
            // the invalid-info error instead of SUCCESS.
            if (level1.isValid()) {
                camera.onObjectLevel1Retrieved(level1, this.priority, FlashCoreError.SUCCESS);
            } else {
                camera.onObjectLevel1Retrieved(level1,
                        this.priority, FlashCoreError.FAILED_TO_EXECUTE_GET_VALID_OBJECT_INFO);
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public String getDescription() {
        return "【" + this.objectRef + ", " +this.priority + "】";
    }

    @Override
    public String getDisplayName() {
        return RetrieveLevel1Action.class.getSimpleName();
    }
}
