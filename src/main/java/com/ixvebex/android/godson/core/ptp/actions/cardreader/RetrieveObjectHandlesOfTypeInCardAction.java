/*
 * Builds the object list for one card partition by walking its file system from the root
 * directory. A file is kept only if its extension maps to an object format under the requested
 * file-type mode. Each kept file gets a freshly made handle, and the handle and file are passed to
 * reader.onObjectFound before the DTO is added. The full list is then handed to
 * reader.onObjectHandlesOfTypeRetrieved together with the storage id and both modes.
 */
package com.ixvebex.android.godson.core.ptp.actions.cardreader;

import com.ixvebex.android.godson.core.cameras.CardReader;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode;
import com.ixvebex.android.godson.core.dtos.PtpObjectSimpleDTO;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.HandleUtil;
import com.ixvebex.android.godson.core.utils.PtpUtil;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.partition.Partition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RetrieveObjectHandlesOfTypeInCardAction extends AbstractCardReaderAction {
    private static final String TAG = "RetrieveObjectHandlesOfTypeInCardAction";

    /**
     * May be null, in which case the storage is reported with no objects.
     */
    private final Partition partition;
    private final int storageId;
    /**
     * Decides which extensions count as objects and which format each one gets.
     */
    private final FlashFileTypeMode fileTypeMode;
    /**
     * Not used in the walk; it is only passed through to the reader with the result.
     */
    private final ObjectListCacheMode cacheMode;

    public RetrieveObjectHandlesOfTypeInCardAction(CardReader cardReader, int storageId, Partition partition, FlashFileTypeMode fileTypeMode, ObjectListCacheMode cacheMode) {
        super(cardReader);
        this.partition = partition;
        this.storageId = storageId;
        this.fileTypeMode = fileTypeMode;
        this.cacheMode = cacheMode;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getDisplayName() {
        return "GetCardPartitionAsStorageAction";
    }

    @Override
    public void exec(PtpIO ptpIO) {
        // A missing partition is not an error here: an empty array is reported with SUCCESS.
        if (partition == null) {
            reader.onObjectHandlesOfTypeRetrieved(storageId, new PtpObjectSimpleDTO[0], fileTypeMode, cacheMode, FlashCoreError.SUCCESS);
            return;
        }

        List<PtpObjectSimpleDTO> objectList = getHandlesInDirectoryRecursively(storageId, partition.getFileSystem().getRootDirectory(), fileTypeMode);
        objectList = new ArrayList<>(objectList);

        reader.onObjectHandlesOfTypeRetrieved(storageId, objectList.toArray(new PtpObjectSimpleDTO[0]), fileTypeMode, cacheMode, FlashCoreError.SUCCESS);
    }

    /**
     * Lists this directory's files first and descends into its subfolders afterwards, so each
     * directory's matching files come before those of its subdirectories.
     */
    private List<PtpObjectSimpleDTO> getHandlesInDirectoryRecursively(int storageId, UsbFile directory, FlashFileTypeMode fileTypeMode) {
        CoreLog.i(TAG, "Recursively get handles in " + directory.getName());
        List<PtpObjectSimpleDTO> result = new ArrayList<>();
        List<UsbFile> folders = new ArrayList<>();
        try {
            for (UsbFile usbFile : directory.listFiles()) {
                if (usbFile.isDirectory()) {
                    folders.add(usbFile);
                } else {
                    // Files without an extension are skipped, because null is returned for them
                    // and no format lookup is done.
                    String extension = FilePathUtil.getExtensionFromFilename(usbFile.getName(), null);
                    if (extension != null) {
                        Integer format = PtpUtil.getObjectFormatFromExtension(fileTypeMode, extension);
                        // A null format means the extension is not accepted under this file-type
                        // mode.
                        if (format != null) {
                            // Each matching file gets a new handle on every walk, so handles are
                            // not stable across repeated listings of the same card.
                            final long objectHandle = HandleUtil.fabricatePseudoHandle();
                            reader.onObjectFound(storageId, objectHandle, usbFile);
                            result.add(new PtpObjectSimpleDTO(storageId, objectHandle, format));
                        }
                    }
                }
            }
            // Each recursive call catches its own IOException and returns what it collected, so a
            // bad subfolder does not stop the walk of its siblings.
            for (UsbFile folder : folders) {
                List<PtpObjectSimpleDTO> list = getHandlesInDirectoryRecursively(storageId, folder, fileTypeMode);
                result.addAll(list);
            }
        } catch (IOException e) {
            // When listFiles fails, this directory contributes nothing, and the empty result is
            // returned instead of an error.
            CoreLog.e(TAG, "Failed to list files in directory:" + directory.getAbsolutePath(), e);
        }
        return result;
    }
}
