/*
 * Turns one event packet read from a Pentax camera into an object-added notification. The
 * constructor enables readFromInterrupt, exec hands the command to PtpIO, and decodeResponse then
 * parses the received 16-byte header. It calls the camera only for the object-added code, logs
 * length and type errors, and drops every other event code without a message.
 */
package com.ixvebex.android.godson.core.ptp.commands.pentax;

import com.ixvebex.android.godson.core.cameras.PentaxCamera;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PentaxEventCheckCommand extends PtpCommand {
    private static final String TAG = "PentaxEventCheckCommand";

    public PentaxEventCheckCommand(PentaxCamera camera) {
        super(camera);
        // The flag lives on the shared PtpCommand state and is set here so it is present before
        // PtpIO handles the command.
        this.readFromInterrupt = true;
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public void exec(PtpIO io) {
        io.handleCommand(this);
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    protected void decodeResponse(ByteBuffer b, int length) {
        // 16 bytes is the size of the header read below: length, type, code, transaction ID and
        // one 32-bit parameter. Anything shorter is logged and skipped.
        if (length >= 16) {
            ((Buffer) b).rewind();
            int event_length = b.getInt();
            if (event_length >= 16) {
                int event_type = b.getShort();
                if (event_type != 4) {
                    CoreLog.e(TAG, "Invalid event receive with type:" + event_type);
                    return;
                }
                short eventCode = b.getShort();
                int transactionID = b.getInt();
                // Sign extension into the long does not matter, because the value is narrowed back
                // to int before ByteUtil.uint32ToLong.
                long handle = b.getInt();
                if (eventCode == 16386) {
                    String str = TAG;
                    CoreLog.d(str, "：Pentax ObjectAdded");
                    long objectHandle = ByteUtil.uint32ToLong((int) handle);
                    CoreLog.v(str, "ObjectAdded objectHandle：" + objectHandle);
                    try {
                        // The 200 ms wait blocks the caller of decodeResponse. If interrupted, the
                        // stack trace is printed and the camera is still notified.
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 14337 = 0x3801, EXIF/JPEG object format
                    this.camera.onEventObjectAdded(this.camera.getActiveStorageId(), objectHandle, 14337);
                    return;
                }
                return;
            }
            return;
        }
        CoreLog.e(TAG, "Invalid event receive with length(<16):" + length);
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public void encodeCommand(ByteBuffer b) {
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public String getDisplayName() {
        return "PentaxEventCheckCommand";
    }
}
