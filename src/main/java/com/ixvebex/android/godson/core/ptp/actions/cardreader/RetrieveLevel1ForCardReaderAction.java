/*
 * Builds a level-1 record for one card-reader file from its UsbFile alone, without any PTP
 * command, and reports it to the reader. A null file reports a mapping error with a placeholder
 * record. Otherwise the filename, creation time, length and an object format guessed from the
 * extension fill the record, and it is reported as SUCCESS.
 */
package com.ixvebex.android.godson.core.ptp.actions.cardreader;

import com.ixvebex.android.godson.core.cameras.CardReader;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel1DTO;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.PtpUtil;
import com.github.mjdev.libaums.fs.UsbFile;

public class RetrieveLevel1ForCardReaderAction extends AbstractCardReaderAction {
    private static final String TAG = "RetrieveLevel1ForCardReaderAction";
    private final long objectRef;

    private final UsbFile usbFile;

    private final int storageId;

    private final ActionPriority priority;

    public RetrieveLevel1ForCardReaderAction(CardReader reader, int storageId, long objectRef, UsbFile usbFile, ActionPriority priority) {
        super(reader);
        this.storageId = storageId;
        this.objectRef = objectRef;
        this.usbFile = usbFile;
        this.priority = priority;
    }

    @Override
    public void exec(PtpIO io) {
        if (this.usbFile == null) {
            // The placeholder carries only objectRef and a false flag, since there is no file to
            // describe.
            reader.onObjectLevel1Retrieved(new PtpObjectLevel1DTO(objectRef, false), priority, FlashCoreError.CARD_READER_USB_FILE_MAP_ERROR);
        } else {
            String filename = usbFile.getName();
            // The creation time is stored as the decimal string of the value that createdAt
            // returns.
            String createdAt = String.valueOf(usbFile.createdAt());
            // The format comes only from the filename extension, so a file whose extension is
            // wrong or missing is classified by that extension, not by its contents.
            int objectFormat = PtpUtil.getObjectFormatFromExtension(FilePathUtil.getExtensionFromFilename(filename));
            long compressedSize = usbFile.getLength();
            PtpObjectLevel1DTO level1DTO = new PtpObjectLevel1DTO(storageId, objectRef, createdAt, objectFormat, filename, compressedSize, true);
            reader.onObjectLevel1Retrieved(level1DTO, priority, FlashCoreError.SUCCESS);
        }
    }

    @Override
    public String getDescription() {
        return "ref:" + objectRef + " filename:" + (usbFile != null ? usbFile.getName() : "null");
    }

    @Override
    public String getDisplayName() {
        return RetrieveLevel1ForCardReaderAction.class.getSimpleName();
    }
}
