package com.ixvebex.android.godson.core.infrastructure;

import com.ixvebex.android.godson.core.CoreAPICallback;
import com.ixvebex.android.godson.core.CoreAPIResult;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.constants.enums.BatchLoadObjectOrder;
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode;
import com.ixvebex.android.godson.core.event.ICoreEvent;

import io.reactivex.rxjava3.core.Observer;

import java.util.List;

/**
 * Entry point of the camera core. Most calls return a CoreAPIResult directly. Object info, level 3
 * and thumbnail loads instead report through a CoreAPICallback and take an ActionPriority.
 */
public interface ICore {

    void prepare();


    /**
     * Transport passed to startCamera: PTP over a USB cable or over an IP network.
     */
    enum CorePtpType {
        PTP_OVER_USB,
        PTP_OVER_IP
    }

    /**
     * Camera events are pushed to the given RxJava observer.
     */
    void addCameraEventObserver(Observer<ICoreEvent> eventObserver);

    CoreAPIResult getIpStatus(String ip);

    /**
     * request android user for permissions required.
     */
    CoreAPIResult requestPermission();

    /**
     * start to connect the camera.
     */
    CoreAPIResult startCamera(String ip, CorePtpType ptpOverUsb, String username);

    /**
     * stop the camera connection
     */
    CoreAPIResult stopCamera();

    /**
     * start to receive FTP data from the camera
     */
    CoreAPIResult startFtpServer();

    /**
     * stop to receive FTP data from the camera
     */
    CoreAPIResult stopFtpServer();

    /**
     * clear all camera data cache
     */
    CoreAPIResult clearAllCache();

    /**
     * clear data cache by its tag
     */
    CoreAPIResult clearCacheByTag(String cacheTag);

    /**
     * get all cached ftp filenames
     */
    CoreAPIResult getAllCachedFtpFile();

    /**
     * set FTP cache tag
     */
    CoreAPIResult setFtpCacheTag(String cacheTag);

    /**
     * set the file type level to be caught.
     */
    CoreAPIResult setFtpFileTypeMode(FlashFileTypeMode mode);

    /**
     * get camera connection status
     */
    CoreAPIResult getCameraStatus();

    /**
     * get usb connection status
     */
    CoreAPIResult getUsbStatus();

    /**
     * list all storages in activated camera 获取所有的存储
     */
    CoreAPIResult getStorageList();

    /**
     * 设置激活存储的 Storage ID
     * Set active storage ID by Storage ID
     */
    CoreAPIResult setActiveStorage(int storageId);

    /**
     * 刷新文件列表
     * Refresh object list
     */
    CoreAPIResult refreshObjectList(FlashFileTypeMode fileType, ObjectListCacheMode objectListCacheMode);

    /**
     * trigger shooting or recording
     */
    CoreAPIResult triggerCapture();

    CoreAPIResult getObjectList();

    /**
     * @param objectRefs ：要批量拉取信息的文件列表的对象唯一索引
     * @param order ：批量拉取文件列表的执行顺序
     */
    CoreAPIResult initialBatchLoad(List<Long> objectRefs, BatchLoadObjectOrder order);

    /**
     * @param order ：批量拉取文件列表的执行顺序
     */
    CoreAPIResult initialLoadAll(BatchLoadObjectOrder order);

    @Deprecated
    void getObjectInfo(long fileObjectRef, ActionPriority protocolApiPriority, CoreAPICallback callback);

    void getObjectLevel3OnlySync(long fileObjectRef, FlashFileTypeMode fileType, ActionPriority protocolApiPriority, CoreAPICallback callback);


    /**
     * @param fileObjectRef ：要拉取的缩略图对应的文件信息
     * @param targetPath    :缩略图的保存路径
     */
    void getObjectThumbnail(long fileObjectRef, String targetPath, int maxHeightWidth, ActionPriority protocolApiPriority, CoreAPICallback callback);

    /**
     * 检测指定文件列表的保护状态
     * Check the protection status of the specified file list
     */
    CoreAPIResult checkProtectionStatus(List<Long> objectRefs, long needCheckProtectStatus);

}
