/*
 * Follows the same flow as the plain level-1 retrieval. Each result goes to the camera's
 * onObjectLevel1RetrievedWithCallback along with the CameraOperationCallback given at
 * construction. exec sends one RetrieveObjectLevel1Command and makes exactly one camera call per
 * run, on every branch.
 */
package com.ixvebex.android.godson.core.ptp.actions;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel1DTO;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.RetrieveObjectLevel1Command;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;

/**
 *获取LEVEL1的信息的PTP Action，结果通过回调返回
 */
public class RetrieveLevel1ActionWithCallback extends PtpAction {

    private static final String TAG = RetrieveLevel1ActionWithCallback.class.getSimpleName();
    private final long objectRef;
    private final ActionPriority priority;
    private final PtpCamera camera;
    private final CameraOperationCallback callback;

    public RetrieveLevel1ActionWithCallback(PtpCamera camera, long objectRef,
                                            ActionPriority priority,
                                            CameraOperationCallback callback) {
        this.camera = camera;
        this.objectRef = objectRef;
        this.priority = priority;
        this.callback = callback;
    }

    @Override
    public void exec(PtpIO ptpIO) {
        RetrieveObjectLevel1Command cmd = new RetrieveObjectLevel1Command(this.camera, this.objectRef, this);
        ptpIO.handleCommand(cmd);
        if (cmd.getResponseCode() != 0x2001 || cmd.getObjectInfo() == null) {
            // 直接构造出来一个带ObjectReference的对象后再call出去。
            PtpObjectInfoDTO dto = new PtpObjectInfoDTO(this.objectRef, null, 0);
            PtpObjectLevel1DTO level1DTO = new PtpObjectLevel1DTO(dto);
            camera.onObjectLevel1RetrievedWithCallback(level1DTO, this.priority,
                    FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND, callback);
        } else {
            PtpObjectInfoDTO objectInfo = cmd.getObjectInfo();
            PtpObjectLevel1DTO level1DTO = new PtpObjectLevel1DTO(objectInfo);
            // Unlike RetrieveLevel1Action, validity is checked on the raw object info rather than
            // on the level-1 DTO. The DTO is delivered either way, with SUCCESS or with the
            // invalid-info error.
            if (objectInfo.isValid()) {
                camera.onObjectLevel1RetrievedWithCallback(level1DTO, this.priority, FlashCoreError.SUCCESS, callback);
            } else {
                camera.onObjectLevel1RetrievedWithCallback(level1DTO,
                        this.priority, FlashCoreError.FAILED_TO_EXECUTE_GET_VALID_OBJECT_INFO, callback);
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
        // TAG holds the class's simple name, so this matches how the other actions build their
        // display names.
        return TAG;
    }
}
