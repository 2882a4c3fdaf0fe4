/*
 * Sends vendor operation 0x9209, which expects a data phase, then scans the returned bytes for two
 * fixed byte patterns. One pattern reports how many new photos are waiting to be read, and the
 * other only logs when a replay flag is set. exec hands the command to PtpIO, which runs the
 * exchange and calls decodeData with the received buffer. Afterwards the response code decides
 * whether the camera's busy callback fires. Callers read getNumberOfPhotosToRead once exec has
 * returned.
 */
package com.ixvebex.android.godson.core.ptp.commands.sony;

import com.ixvebex.android.godson.core.cameras.SonyCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.ByteBuffer;

public class SonyCheckEventCommand extends PtpCommand {

    private static final String TAG = "SonyCheckEventCommand";

    private static final byte[] BYTES_PREFIX_HAS_NEW_PHOTO_EVENT = new byte[]{(byte) 0x15, (byte) 0xd2, (byte) 0x04};
    private static final int DATA_LENGTH_OF_HAS_NEW_PHOTO_EVENT = 11;
    private static final byte HAS_NEW_PHOTO_NO = 0;
    private static final byte HAS_NEW_PHOTO_YES = (byte) 0x80;
    /**
     * Starts at 0 and is set only when a new-photo event is found, so a decode that finds no such
     * event keeps the value from an earlier decode.
     */
    private int numberOfPhotosToRead = 0;


    private static final byte[] BYTES_PREFIX_IS_WATCHING_REPLAY_EVENT = new byte[]{(byte) 0x01, 0x21, (byte) 0xd2, (byte) 0x02};
    private static final int DATA_LENGTH_OF_IS_WATCHING_REPLAY__EVENT = 11;
    private static final byte IS_WATCHING_REPLAY_NO = 1;
    private static final byte IS_WATCHING_REPLAY_YES = 0;

    public SonyCheckEventCommand(SonyCamera camera, PtpAction parentAction){
        super(camera, parentAction);
        expectDataToReceive = true;
    }

    public int getNumberOfPhotosToRead() {
        return numberOfPhotosToRead;
    }

    @Override
    public void exec(PtpIO ptpIO) {

        CoreLog.d(TAG, "SonyCheckEventCommand exec");

        ptpIO.handleCommand(this);
        // device busy
        if (responseCode == 0x2019) {
            CoreLog.d(TAG, "onDeviceBusy");
            // Both response checks run after handleCommand has set responseCode, and only 0x2019
            // gets a reaction. This command passes false as the second argument, where the object
            // retrieval commands pass true.
            this.camera.busyCallback(this, false);
        }
        // OK
        if (responseCode == 0x2001) {
            CoreLog.d(TAG, "SonyCheckEventCommand done");
        }
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, 0x9209);
    }

    @Override
    protected void decodeData(ByteBuffer buffer, int length) {
        byte[] data = buffer.array();
        // Both scans read the whole backing array and run independently of each other, so one
        // reply is checked for both events.
        handleNewPhotoEvent(data);
        handleIsWatchingReplayEvent(data);
    }

    private void handleNewPhotoEvent(byte[] data) {
        byte[] b = ByteUtil.getBytesByPrefixAndLength(data, BYTES_PREFIX_HAS_NEW_PHOTO_EVENT, DATA_LENGTH_OF_HAS_NEW_PHOTO_EVENT);
        // A match counts only if it is exactly 11 bytes long and byte 6 equals 0x80; byte 5 is
        // then the count. For example, a match with b[5] = 3 and b[6] = (byte) 0x80 sets
        // numberOfPhotosToRead to 3.
        if (b.length == DATA_LENGTH_OF_HAS_NEW_PHOTO_EVENT && b[6] == HAS_NEW_PHOTO_YES) {
            CoreLog.v(TAG, "event:" + b[5] + " new Photo waiting for received.");
            numberOfPhotosToRead = b[5];
        }
    }

    private void handleIsWatchingReplayEvent(byte[] data) {
        byte[] b = ByteUtil.getBytesByPrefixAndLength(data, BYTES_PREFIX_IS_WATCHING_REPLAY_EVENT, DATA_LENGTH_OF_IS_WATCHING_REPLAY__EVENT);
        // Byte 4 equal to 0 counts as watching replay, and this only logs without changing any
        // field.
        if (b != null && b.length == DATA_LENGTH_OF_IS_WATCHING_REPLAY__EVENT && b[4] == IS_WATCHING_REPLAY_YES) {
            CoreLog.v(TAG, "handleNewPhotoEvent: is watching replay.");
        }
    }

    @Override
    public String getDisplayName(){
        return TAG;
    }
}
