/*
 * Reads one PTP event container and, if it is an ObjectAdded event, reports the new object's
 * handle to the camera. The command sets readFromInterrupt and writes no command bytes of its own.
 * decodeResponse parses the raw container and ignores any event that is too short or of the wrong
 * type.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.CompatibleCamera;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.ByteBuffer;

public class CompatibleEventCheckCommand extends PtpCommand {
    private static final String TAG = CompatibleEventCheckCommand.class.getSimpleName();

    public CompatibleEventCheckCommand(CompatibleCamera camera) {
        super(camera);
        this.readFromInterrupt = true;
    }


    @Override
    public void exec(PtpIO ptpIO) {
        ptpIO.handleCommand(this);
    }

    @Override
    public void encodeCommand(ByteBuffer b) {

    }

    @Override
    protected void decodeResponse(ByteBuffer b,int length) {
        // 16 = PTP container header length
        if (length < 16) {
            CoreLog.e(TAG,"Invalid event receive with length(<16):" + length);
            return;
        }
        // Reads from the start of the buffer in container order: length, type, code, transaction
        // id, then the first parameter as the object handle.
        b.rewind();
        int actualLength = b.getInt();
        // The length field inside the container is checked as well; if it is below 16, the event
        // is dropped without a log.
        if (actualLength >= 16) {
            short type = b.getShort();
            // 4 = event container type
            if (type != 4) {
                CoreLog.e(TAG,"Invalid event receive with type:" + type);
                return;
            }
            short code = b.getShort();
            b.getInt(); // transaction id
            int objectHandle = b.getInt();
            // 16386 = ObjectAdded event
            if (code == 16386) {
                CoreLog.d(TAG,"：Pentax ObjectAdded");
                // The handle is an unsigned 32-bit value widened to long; for example, a raw int
                // of -1 becomes 4294967295.
                long uint32objectHandle = ByteUtil.uint32ToLong(objectHandle);
                CoreLog.v(TAG,"ObjectAdded objectHandle：" + uint32objectHandle);
                try {
                    // Waits 200 ms before reporting; an interrupt restores the flag and the report
                    // is still made, on the active storage with the fixed format.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                // 14337 = EXIF/JPEG object format
                camera.onEventObjectAdded(camera.getActiveStorageId(), uint32objectHandle, 14337);
            }
        }
    }

    @Override
    public String getDisplayName() {
        return TAG;
    }

}
