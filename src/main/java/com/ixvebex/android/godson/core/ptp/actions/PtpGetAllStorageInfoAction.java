/*
 * Lists the storages the camera reports and fetches info for each one. exec first sends a
 * storage-id command; on success it sends one storage-info command per usable id and wraps each
 * result in a SimpleStorageInfoDTO. The listener's onAllStorageRetrieved is called once per exec:
 * with the collected array and SUCCESS, or with an empty array and an error when the id command
 * fails.
 */
package com.ixvebex.android.godson.core.ptp.actions;

import com.ixvebex.android.godson.core.cameras.ICamera;
import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.dtos.PtpStorageInfoDTO;
import com.ixvebex.android.godson.core.dtos.SimpleStorageInfoDTO;
import com.ixvebex.android.godson.core.ptp.commands.PtpGetStorageIdsCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpGetStorageInfoCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.util.ArrayList;
import java.util.List;

public class PtpGetAllStorageInfoAction extends PtpAction {
    private static final String TAG = PtpGetAllStorageInfoAction.class.getSimpleName();
    private final ICamera.CameraListener listener;
    private final PtpCamera camera;


    public PtpGetAllStorageInfoAction(PtpCamera camera, ICamera.CameraListener listener) {
        this.camera = camera;
        this.listener = listener;
    }

    @Override
    public void exec(PtpIO ptpIO) {
        PtpGetStorageIdsCommand cmd1 = new PtpGetStorageIdsCommand(this.camera, this);
        ptpIO.handleCommand(cmd1);
        List<SimpleStorageInfoDTO> storageInfoDTOList = new ArrayList<>();
        // Response 0x2001 is the only case treated as success; anything else skips every
        // per-storage query.
        if (cmd1.getResponseCode() == 0x2001) {
            // 所有的StorageId都开始循环
            int[] storageIds = cmd1.getStorageIds();
            for (int i = 0; i < storageIds.length; i++) {
                // Ids are Java ints, so an id with its top bit set reads as negative and falls
                // into the branches below instead of being queried.
                if (storageIds[i] >= 0) {
                    // The slot index i goes along with the id, so the result can be tied back to
                    // its position in the id list.
                    PtpGetStorageInfoCommand cmd2 = new PtpGetStorageInfoCommand(this.camera, storageIds[i], i, this);
                    ptpIO.handleCommand(cmd2);
                    if (cmd2.getResponseCode() == 0x2001) {
                        PtpStorageInfoDTO storageInfo = cmd2.getStorageInfo();
                        // The label uses the slot index, not a running count, so filled slots 0
                        // and 2 with slot 1 empty give 卡0 and 卡2; a storage whose info command
                        // fails is left out without any log.
                        storageInfoDTOList.add(
                                new SimpleStorageInfoDTO(
                                        storageInfo,
                                        "卡" + i));
                    }
                } else if (storageIds[i] == -1) {
                    CoreLog.i(TAG, "卡槽 " + i + " 中没有存储卡");
                } else {
                    CoreLog.w(TAG, "存储器编号异常");
                }
            }
            listener.onAllStorageRetrieved(storageInfoDTOList.toArray(new SimpleStorageInfoDTO[0]),
                    FlashCoreError.SUCCESS);
        } else {
            listener.onAllStorageRetrieved(new SimpleStorageInfoDTO[0],
                    FlashCoreError.FAILED_TO_EXECUTE_GET_ALL_STORAGE_COMMAND);
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public String getDescription() {
        return "【no description】";
    }

    @Override
    public String getDisplayName() {
        return PtpGetAllStorageInfoAction.class.getSimpleName();
    }
}
