package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the head of an object and takes its EXIF orientation (1 to 8) from the first IFD, found
 * in a JPEG's APP1 Exif segment or at the start of a TIFF-based RAW file. It stays 1 when there
 * is none.
 */
public class GetObjectOrientationCommand extends GetPartialObjectCommand {
    /**
     * An APP1 segment is at most 64 KiB long.
     */
    private static final int HEAD_LENGTH = 64 * 1024;
    private static final int TAG_ORIENTATION = 0x0112;

    public int objectOrientation = 1;

    public GetObjectOrientationCommand(PtpCamera camera, long objectRef, PtpAction parentAction) {
        super(camera, objectRef, 0, HEAD_LENGTH, parentAction);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        super.decodeData(b, length);
        objectOrientation = readOrientation(getBuffer());
    }

    private static int readOrientation(byte[] data) {
        try {
            int tiff = -1;
            if ((data[0] == 'I' && data[1] == 'I') || (data[0] == 'M' && data[1] == 'M')) {
                tiff = 0;
            } else if ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
                int p = 2;
                while ((data[p] & 0xFF) == 0xFF && (data[p + 1] & 0xFF) != 0xDA) {
                    if ((data[p + 1] & 0xFF) == 0xE1 && data[p + 4] == 'E' && data[p + 5] == 'x'
                            && data[p + 6] == 'i' && data[p + 7] == 'f') {
                        tiff = p + 10;
                        break;
                    }
                    p += 2 + (((data[p + 2] & 0xFF) << 8) | (data[p + 3] & 0xFF));
                }
            }
            if (tiff < 0) return 1;
            ByteBuffer exif = ByteBuffer.wrap(data).order(data[tiff] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
            int ifd = tiff + exif.getInt(tiff + 4);
            int count = exif.getShort(ifd) & 0xFFFF;
            for (int i = 0; i < count; i++) {
                int entry = ifd + 2 + 12 * i;
                if ((exif.getShort(entry) & 0xFFFF) == TAG_ORIENTATION) {
                    int orientation = exif.getShort(entry + 8) & 0xFFFF;
                    return orientation >= 1 && orientation <= 8 ? orientation : 1;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // the head ended before the orientation was found
        }
        return 1;
    }

    @Override
    public void reset() {
        super.reset();
        objectOrientation = 1;
    }

    @Override
    public String getDisplayName() {
        return GetObjectOrientationCommand.class.getSimpleName();
    }
}
