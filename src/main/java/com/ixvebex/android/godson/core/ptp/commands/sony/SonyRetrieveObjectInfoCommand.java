/*
 * Requests an object's info record and decodes the data phase into a PtpObjectInfoDTO tagged with
 * pseudoRef. PtpIO runs the exchange and calls decodeData. getObjectInfo then returns that DTO, or
 * null if nothing has been decoded since construction or the last reset.
 */
package com.ixvebex.android.godson.core.ptp.commands.sony;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;

import java.nio.ByteBuffer;

public class SonyRetrieveObjectInfoCommand extends PtpCommand {

    private final String TAG = SonyRetrieveObjectInfoCommand.class.getSimpleName();

    /**
     * Only labels the DTO; the request itself always names the fixed handle 0xFFFFC001, the same
     * handle the data retrieval command sends.
     */
    private final long pseudoRef;
    private PtpObjectInfoDTO objectInfo;

    public SonyRetrieveObjectInfoCommand(PtpCamera camera, long pseudoRef, PtpAction parentAction) {
        super(camera, parentAction);
        this.pseudoRef = pseudoRef;
        this.expectDataToReceive = true;
    }

    public PtpObjectInfoDTO getObjectInfo() {
        return objectInfo;
    }

    @Override
    public void exec(PtpIO ptpIO) {
        ptpIO.handleCommand(this);
        // device busy
        if (responseCode == 0x2019) {
            // true here matches the busy call of the data retrieval command.
            this.camera.busyCallback(this, true);
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.objectInfo = null;
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, 0x1008, 0xFFFFC001);
    }

    @Override
    protected void decodeData(ByteBuffer buffer, int length){
        objectInfo = new PtpObjectInfoDTO(pseudoRef, buffer, length);
    }

    @Override
    public String getDisplayName(){
        return "SonyRetrieveObjectInfoCommand";
    }

}
