/*
 * Polls a Sony camera for a new capture and, when one is pending, fetches its info and data and
 * reports both to the camera. exec runs three commands through the given PtpIO in a fixed order:
 * check-event, then object info, then object data. All three are keyed by one pseudo handle that
 * is made locally. A non-OK check-event response is turned into a private exception, so one catch
 * can report an all-zero ObjectAdded event. A failed info step only logs and returns.
 */
package com.ixvebex.android.godson.core.ptp.actions.sony;

import com.ixvebex.android.godson.core.cameras.ICamera;
import com.ixvebex.android.godson.core.cameras.SonyCamera;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.PtpConstants;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.dtos.PtpObjectDataDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.sony.SonyCheckEventCommand;
import com.ixvebex.android.godson.core.ptp.commands.sony.SonyRetrieveObjectDataCommand;
import com.ixvebex.android.godson.core.ptp.commands.sony.SonyRetrieveObjectInfoCommand;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.HandleUtil;
import com.ixvebex.android.godson.core.utils.LogDisplayUtil;

public class SonyCheckEventAction extends PtpAction {
    private static final String TAG = "SonyCheckEventAction";
    /**
     * Set once in the constructor; its state gates exec, and it receives every callback this
     * action makes.
     */
    private final SonyCamera camera;

    public SonyCheckEventAction(SonyCamera camera) {
        this.camera = camera;
    }

    /**
     * Only forwards to PtpIO and never looks at the response code, so exec checks each command's
     * result itself.
     */
    private void handleCommand(PtpIO ptpIO, PtpCommand command) {
        ptpIO.handleCommand(command);
    }

    @Override
    public void exec(PtpIO ptpIO) {
        // Any state other than ACTIVE skips the poll entirely and makes no callback.
        if (this.camera.getState() != ICamera.CameraStateEnum.ACTIVE) {
            CoreLog.e(TAG, "camera is unavailable in state:" + this.camera.getState());
            return;
        }
        try {
            SonyCheckEventCommand sonyCheckEventCommand = new SonyCheckEventCommand(this.camera, this);
            handleCommand(ptpIO, sonyCheckEventCommand);
            // A non-OK response jumps to the catch at the end, which still notifies the camera.
            if (sonyCheckEventCommand.getResponseCode() != PtpConstants.Response.OK) {
                throw new SonyCheckEventFailedException(sonyCheckEventCommand.getResponseCode());
            }
            int numberOfPhotosToRead = sonyCheckEventCommand.getNumberOfPhotosToRead();
            // Zero or a negative count means there is nothing to fetch, and no callback is made.
            if (numberOfPhotosToRead <= 0) {
                return;
            }
            // The same handle, as a number and as a string, links the info request, the
            // ObjectAdded event and the data DTO to one object.
            long pseudoHandle = HandleUtil.fabricatePseudoHandle();
            String pseudoHandleString = String.valueOf(pseudoHandle);
            SonyRetrieveObjectInfoCommand sonyRetrieveObjectInfoCommand = new SonyRetrieveObjectInfoCommand(this.camera, pseudoHandle, this);
            handleCommand(ptpIO, sonyRetrieveObjectInfoCommand);
            PtpObjectInfoDTO objectInfo = sonyRetrieveObjectInfoCommand.getObjectInfo();
            // Either a bad response or missing info ends the action after a warning, before
            // onEventObjectAdded, so the camera hears nothing about this object.
            if (sonyRetrieveObjectInfoCommand.getResponseCode() != PtpConstants.Response.OK || objectInfo == null) {
                CoreLog.w(TAG, "Failed to execute SonyRetrieveObjectInfoCommand:" + sonyRetrieveObjectInfoCommand.getResponseCode() + " objectInfo:" + objectInfo);
                return;
            }
            // Replaces the capture date with the local receive time in milliseconds, stored as a
            // string.
            objectInfo.setCaptureDate(String.valueOf(System.currentTimeMillis()));
            this.camera.onEventObjectAdded(0, pseudoHandle, objectInfo.getObjectFormat());
            long readStartTime = System.currentTimeMillis();
            // The extension comes from the filename in the info, so this command depends on the
            // info step having succeeded.
            SonyRetrieveObjectDataCommand sonyRetrieveObjectDataCommand = new SonyRetrieveObjectDataCommand(this.camera, pseudoHandleString, pseudoHandle, FilePathUtil.getExtensionFromFilename(objectInfo.getFilename()), this);
            handleCommand(ptpIO, sonyRetrieveObjectDataCommand);
            // Elapsed time in seconds; for example, 2500 ms gives 2.5.
            double secondsSpent = (System.currentTimeMillis() - readStartTime) / 1000.0;
            CoreLog.v(TAG, "Read data(" + LogDisplayUtil.byteLengthToAutoDisplayString(sonyRetrieveObjectInfoCommand.getObjectInfo().getObjectCompressedSize(), 3) + ") spent : " + secondsSpent + "s");
            FlashCoreError error = sonyRetrieveObjectDataCommand.getError();
            // Info is reported as a success before the data outcome is known, whatever error the
            // data step returned.
            this.camera.onObjectInfoRetrieved(objectInfo, ActionPriority.NORMAL, FlashCoreError.SUCCESS);
            if (error == FlashCoreError.SUCCESS) {
                this.camera.onObjectDataRetrieved(sonyRetrieveObjectDataCommand.getDataDTO(), FlashCoreError.SUCCESS);
            } else {
                // On a data error, a placeholder DTO is built from the pseudo handle, 0L and the
                // camera serial number, with the other fields null. The camera still gets a data
                // callback for this handle.
                this.camera.onObjectDataRetrieved(new PtpObjectDataDTO(pseudoHandleString, pseudoHandle, null, 0L, this.camera.getSerialNumber(), null), error);
            }
        } catch (SonyCheckEventFailedException e) {
            CoreLog.e(TAG, "execute failed code:" + PtpConstants.constantToString(PtpConstants.Response.class, e.returnCode));
            // After a failed check, reports an ObjectAdded event whose storage, handle and format
            // are all 0.
            this.camera.onEventObjectAdded(0, 0L, 0);
        }
    }

    @Override
    public String getDescription() {
        return "【no description】";
    }

    @Override
    public String getDisplayName() {
        return "SonyCheckEventAction";
    }

    @Override
    public void reset() {
    }

    /**
     * Carries the non-OK check-event code to the catch in exec, where it is formatted into the log
     * message.
     */
    private class SonyCheckEventFailedException extends RuntimeException {
        public int returnCode;

        public SonyCheckEventFailedException(int returnCode) {
            this.returnCode = returnCode;
        }
    }
}
