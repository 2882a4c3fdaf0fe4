/*
 * Decodes the camera's event reply. After the exchange, decodeData walks a run of size-prefixed
 * event records. Object-added, object-removed and rating records go to EosCamera callbacks, and
 * other records are skipped. exec runs the command through PtpIO and reports response code 8217 to
 * the camera's busy callback.
 */
package com.ixvebex.android.godson.core.ptp.commands.eos;

import com.ixvebex.android.godson.core.cameras.EosCamera;
import com.ixvebex.android.godson.core.constants.PtpConstants;
import com.ixvebex.android.godson.core.infrastructure.CorePreferences;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.ByteBuffer;

public class EosCheckEventCommand extends EosCommand {

    private static final String TAG = "EosCheckEventCommand";
    /**
     * Milliseconds added to CorePreferences.commandInterval before each object-added event is
     * reported.
     */
    private static final int MIN_ADD_OBJECT_INTERVAL = 50;

    public EosCheckEventCommand(EosCamera camera, PtpAction parentAction) {
        super(camera, parentAction);
        // Makes the I/O layer read a data phase, which it then passes to decodeData.
        expectDataToReceive = true;
    }

    @Override
    public void exec(PtpIO io) {
        io.handleCommand(this);

        // Only response code 8217 triggers the callback, with false; other codes need nothing
        // here.
        if (responseCode == 8217) {
            camera.busyCallback(this, false);
        }
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 37142);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        // Each record is a 4-byte size that counts its own 8-byte header, then a 4-byte code and a
        // payload. Every case consumes exactly size bytes, so the next pass starts on a header.
        while (b.position() < length) {
            int size = b.getInt();
            int code = b.getInt();

            // After the header is read, size - 8 payload bytes must fit in what remains. For
            // example, size 20 with 8 bytes left fails (12 > 8), and the rest of the buffer is
            // dropped.
            if (size < 8 || size - 8 > b.remaining()) {
                CoreLog.e(TAG, "invalid event size: " + size);
                return;
            }

            switch (code) {

                case 49545:
                    b.getInt();
                    // The header plus one int makes 12 bytes already read. Math.max keeps the
                    // array length non-negative when size is below 12.
                    size -= 12;
                    byte[] bytes = new byte[Math.max(size, 0)];
                    for (int i = 0; i < size; i++) {
                        bytes[i] = b.get();
                    }


                    break;

                case 49544:
                    long objectHandle = ByteUtil.uint32ToLong(b.getInt());
                    size -= 12;
                    skip(b, size);

                    camera.onEventObjectRating(objectHandle);

                    CoreLog.v(TAG, "object rating change: " + objectHandle);
                    break;

                case 49537:
                case 49575: {
                    CoreLog.d(TAG, code + "：EosObjectAdded");

                    // Reads 4 + 4 + 2 payload bytes, so 18 with the header; a 36-byte record
                    // leaves 18 bytes to skip.
                    objectHandle = ByteUtil.uint32ToLong(b.getInt());
                    int storageId = b.getInt();
                    int objectFormat = (b.getShort() & 0xFFFF);
                    size -= 18;
                    skip(b, size);

                    // wait before reporting the new object
                    try {
                        // Sleeps on the decoding thread, e.g. a commandInterval of 100 gives 150
                        // ms per added object. An interruption is only logged, and the event is
                        // still reported.
                        Thread.sleep(CorePreferences.commandInterval + MIN_ADD_OBJECT_INTERVAL);
                    } catch (Exception e) {
                        CoreLog.e(TAG, "interrupted.");
                    }

                    CoreLog.v(TAG, "ObjectAdded objectHandle：" + objectHandle +
                            ", storageId：" + storageId + ", objectFormat：" +
                            PtpConstants.constantToString(PtpConstants.ObjectFormat.class, objectFormat));

                    camera.onEventObjectAdded(storageId, objectHandle, objectFormat);

                    break;
                }
                case 49538: {

                    CoreLog.d(TAG, code + "：EosObjectRemoved");

                    objectHandle = ByteUtil.uint32ToLong(b.getInt());

                    size -= 12;
                    skip(b, size);
                    CoreLog.v(TAG, "ObjectRemoved objectHandle：" + objectHandle);

                    camera.onEventObjectRemoved(objectHandle);

                    break;
                }

                default:
                    if (code != 0)
                        CoreLog.v(TAG, PtpConstants.eventToString(code) + ": Unhandled event received");

                    // No payload was read, so only the 8 header bytes are subtracted before
                    // skipping.
                    size -= 8;
                    skip(b, size);
                    break;
            }

        }

    }

    /**
     * Advances the position by size bytes one at a time; a zero or negative size leaves it
     * unchanged.
     */
    private void skip(ByteBuffer b, int size) {
        for (int i = 0; i < size; i++)
            b.get();
    }


    @Override
    public String getDisplayName() {
        return TAG;
    }
}
