/*
 * Sends the event check with three zero parameters and scans the returned records for one code
 * only. Code 49541 raises a flag that callers read with isStorageInfoChange after exec. Other
 * records are skipped, and an 8-byte record with code 0 ends the scan early. Response code 8217
 * goes to the camera's busy callback, as in EosCheckEventCommand.
 */
package com.ixvebex.android.godson.core.ptp.commands.eos;

import com.ixvebex.android.godson.core.cameras.EosCamera;
import com.ixvebex.android.godson.core.constants.PtpConstants;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.ByteBuffer;

public class EosIpCheckEventCommand extends EosCommand {

    /**
     * Set when a 49541 record is seen; decodeData never clears it, so it stays true for this
     * instance.
     */
    private boolean storageInfoChange = false;


    private final static int END_EVENT = 0;
    /**
     * Length of a record header (size plus code), which is also the whole length of the
     * terminating record.
     */
    private final static int EVENT_END_TAG_LENGTH = 8;

	private static final int MIN_ADD_OBJECT_INTERVAL = 50;
    private static final String TAG = "EosIpCheckEventCommand";

	public EosIpCheckEventCommand(EosCamera camera, PtpAction parentAction) {
		super(camera, parentAction);
		expectDataToReceive = true;
	}

	@Override
	public void exec(PtpIO io) {
		io.handleCommand(this);

		if (responseCode == 8217) {
			camera.busyCallback(this, false);
		}
	}

	@Override
	public void encodeCommand(ByteBuffer b) {
		encodeCommand(b, 37142, 0, 0, 0);
	}

    @Override
    protected void decodeData (ByteBuffer b, int length) {
        while(b.position() < length) {
            int size = b.getInt();
            int code = b.getInt();
            // A size under 8, or a payload larger than the remaining bytes, abandons the rest of
            // the buffer.
            if (size < EVENT_END_TAG_LENGTH || size - EVENT_END_TAG_LENGTH > b.remaining()) {
                CoreLog.e(TAG, "invalid event size: " + size);
                return;
            }
            // A terminator record stops the scan before any skip, leaving trailing bytes unread.
            if (size == EVENT_END_TAG_LENGTH && code == END_EVENT) {
                return;
            } else if (code == 49541) {
                storageInfoChange = true;
            } else if (code != 0) {
                CoreLog.v(TAG, PtpConstants.eventToString(code) + ": Unhandled event received");
            }
            // No payload is parsed here, so each record's payload is skipped whole; e.g. size 20
            // skips 12 bytes.
            size -= EVENT_END_TAG_LENGTH;
            skip(b, size);
        }
    }

    public boolean isStorageInfoChange() {
        return storageInfoChange;
    }

    private void skip(ByteBuffer b, int size) {
        for (int i = 0; i < size; i++)
            b.get();
    }




    @Override
    public String getDisplayName() {
        return EosIpCheckEventCommand.class.getSimpleName();
    }
}
