/*
 * Polls a Nikon camera for queued events and dispatches each one to the camera. Setting
 * expectDataToReceive makes the data phase arrive in decodeData, which reads a 16-bit count and
 * then that many fixed-size records. Object-added, removed and info-changed codes go to separate
 * camera callbacks; any other code is only logged.
 */
package com.ixvebex.android.godson.core.ptp.commands.nikon;

import com.ixvebex.android.godson.core.cameras.NikonCamera;
import com.ixvebex.android.godson.core.constants.PtpConstants;
import com.ixvebex.android.godson.core.constants.enums.Nounce;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.ByteBuffer;

public class NikonEventCheckCommand extends PtpCommand {
    private static final String TAG = "NikonEventCheckCommand";

    public NikonEventCheckCommand(NikonCamera camera) {
        super(camera);
        this.expectDataToReceive = true;
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public void exec(PtpIO io) {
        io.handleCommand(this);
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, Integer.valueOf(37063));
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    protected void decodeData(ByteBuffer b, int length) {
        // The count is a signed short, so a value with its top bit set reads as negative and the
        // loop body never runs. Each record is 6 bytes: a count of 3 consumes 2 + 18 = 20 bytes.
        int event_count = b.getShort();
        while (event_count > 0) {
            event_count--;
            short eventCode = b.getShort();
            // If the buffer holds fewer bytes than the count promises, getShort or getInt throws
            // BufferUnderflowException partway through, and later records are not dispatched.
            int param = b.getInt();
            if (eventCode != 16386) {
                if (eventCode != 16387) {
                    if (eventCode != 16391) {
                        // length appears only in this log line; parsing is driven by the count,
                        // not by length.
                        CoreLog.v(TAG, String.format("Unknown event %s value %s(%04x), eventCode: %s , param: %s, length: %s", PtpConstants.eventToString(eventCode), PtpConstants.propertyToString(param), Integer.valueOf(param), Integer.valueOf(eventCode), Integer.valueOf(param), Integer.valueOf(length)));
                    } else {
                        long objectHandle = ByteUtil.uint32ToLong(param);
                        CoreLog.v(TAG, Nounce.OBJECT.emoji() + " Object (" + objectHandle + ") info changed.");
                        this.camera.onEventObjectRating(objectHandle);
                    }
                } else {
                    long handle = ByteUtil.uint32ToLong(param);
                    CoreLog.v(TAG, Nounce.OBJECT.emoji() + " Object (" + handle + ") removed.");
                    this.camera.onEventObjectRemoved(handle);
                }
            } else {
                long handle2 = ByteUtil.uint32ToLong(param);
                CoreLog.v(TAG, Nounce.OBJECT.emoji() + " Object (" + handle2 + ") added.");
                ((NikonCamera) this.camera).onEventObjectAddedWithReferenceOnly(handle2);
            }
        }
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public String getDisplayName() {
        return "NikonEventCheckCommand";
    }
}
