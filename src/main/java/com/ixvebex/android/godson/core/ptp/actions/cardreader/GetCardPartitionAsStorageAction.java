/*
 * Lists USB mass storage devices and exposes every partition of each as a separate storage,
 * numbered in order across all devices. Each device is initialised and passed to the reader, and
 * each partition is announced with its index. After that, one storage list is sent. That list is
 * reported as SUCCESS even when it is empty or some devices failed to initialise.
 */
package com.ixvebex.android.godson.core.ptp.actions.cardreader;

import android.content.Context;

import com.ixvebex.android.godson.core.cameras.CardReader;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.dtos.SimpleStorageInfoDTO;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.partition.Partition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取存储分区，将每个分区当作一个单独的视图
 */
public class GetCardPartitionAsStorageAction extends AbstractCardReaderAction {
    private static final String TAG = "GetCardPartitionAsStorageAction";
    private final Context context;

    public GetCardPartitionAsStorageAction(CardReader reader, Context context) {
        super(reader);
        this.context = context;
    }

    @Override
    public void exec(PtpIO io) {
        UsbMassStorageDevice[] massStorageDevices = UsbMassStorageDevice.getMassStorageDevices(context);
        List<SimpleStorageInfoDTO> ssidList = new ArrayList<SimpleStorageInfoDTO>();
        // Index is incremented before use, so numbering starts at 1 and continues across devices.
        // For example, devices with 2 and 1 partitions give indexes 1, 2 and 3.
        int index = 0;
        for (UsbMassStorageDevice device : massStorageDevices) {
            try {
                device.init();
            } catch (IOException e) {
                CoreLog.e(TAG, "Failed to initialize mass storage device", e);
                // A device that fails to initialise is skipped without any reader callback, and
                // its partitions get no index.
                continue;
            }
            reader.onDeviceInitialized(device);
            Partition[] partitions = device.getPartitions();
            for (Partition partition : partitions) {
                index++;
                String name = "\u5b58\u50a8\u5361-" + index;
                // Capacity comes from the partition's file system, and the name and index are
                // shared by this storage entry and the onPartitionFound call.
                SimpleStorageInfoDTO ssid = new SimpleStorageInfoDTO(index, name, partition.getFileSystem().getCapacity(), 0L, name, name);
                reader.onPartitionFound(index, partition); // notify
                ssidList.add(ssid);
            }
        }
        reader.onStorageListRetrieved(ssidList.toArray(new SimpleStorageInfoDTO[0]), FlashCoreError.SUCCESS);
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getDisplayName() {
        return GetCardPartitionAsStorageAction.class.getSimpleName();
    }
}
