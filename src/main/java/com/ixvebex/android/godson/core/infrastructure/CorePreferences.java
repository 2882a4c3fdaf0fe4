package com.ixvebex.android.godson.core.infrastructure;

/**
 * Please put only very common and necessary preference in this file, which is known as Core Preference.
 * PLEASE USE THIS FILE AS YOUR LAST CHOICE!
 * AND LOOK AT THIS FILE TWICE AND MAKE SURE THIS IS THE ONLY WAY YOU NEED TO DO!
 */
public class CorePreferences {
    // Misc
    public static final int CORE_EVENT_IDLE_WAIT_TIME = 100;
    public static final int CORE_EVENT_PUBLISH_INTERVAL = 1;
    // Core API
    public static final long MIN_CORE_API_CALL_INTERVAL = 0l;
    // Thumbnail generation.
    public static final int THUMBNAIL_GENERATE_LONGER_EDGE = 360;
    public static final int THUMBNAIL_GENERATE_QUALITY = 80;
    /**
     * Non-final fields are plain mutable statics with no volatile or locking, so a change made on
     * one thread may not be seen at once by another.
     */
    public static int commandInterval = 50;
    public static boolean getObjectByPart = false;
    // How many milleseconds it will at least take to check for events from device.
    public static long minEventCheckInterval = 1000L;
    public static int prefetchNewestObjectCount = 10;
    /**
     * CACHE_AS_MUCH_AS_POSSIBLE is the starting cache level.
     */
    public static ObjectCacheManager.CacheLevel cacheLevel = ObjectCacheManager.CacheLevel.CACHE_AS_MUCH_AS_POSSIBLE;
    public static boolean checkCRC64 = false;

    public static final int PTP_IP_TRANSFER_TIMEOUT = 5000;

    // USB Repository
    public static final int USB_TRANSFER_TIMEOUT = 10000;
    // Default max data transfer.
    public static final int DEFAULT_MAX_DATA_TRANSFER_LENGTH = 10 * 1024 * 1024;
    // Max data length to transfer when getting object data.
    public static final int MAX_DATA_TRANSFER_LENGTH_FOR_GET_OBJECT_DATA = 500 * 1024 * 1024;
    // Max length of a single transfer unit.
    public static final int MAX_DATA_TRANSFER_UNIT_LENGTH = 16 * 1024;
    public static final int USB_CLEARING_CHANNEL_TIMEOUT = 50;
    public static final int USB_WAITING_FOR_DATA_TIMEOUT = 10000;

    /**
     * Long arithmetic: 500 * 1024 = 512000.
     */
    public static final long USB_PART_SIZE = 500 * 1024L;

    public static final int LOG_USB_PACKET_MAX_LENGTH = 1024;

    public static final boolean LOG_USB_PACKET_DETAIL = false;

    public static boolean checkThumbnailOrientation = true;

    /**
     * Read by Core.startCamera: true selects AtPtpUsbDeviceV2, false selects AtPtpUsbDevice.
     */
    public static boolean useIxvebexUsbDriver = false;

    public static boolean logMissionProgress = false;

    public static boolean useAsyncWorker = false;

    public static boolean retrieveLevel1First = true;

    /**
     * Same value as the initial retrieveLevel1First, so the mutable flag can be reset to it.
     */
    public static final boolean DEFAULT_RETRIEVE_LEVEL_1_FIRST = true;

    // Always retrieve level 1, 2 and 3 info.
    public static boolean retrieveAllTheWayToLevel3 = false;
    // Skip level 2 data when loading data from device.
    public static boolean skipLevel2 = false;

    public static boolean useAlarmServiceToKeepAlive = false;

    public static boolean localSyncMode = false;

    public static boolean deleteCachedFileAutomatically = false;

    public static boolean checkFileIntegrity = true;

    public static boolean singleThreadFtp = false;

    public static boolean enableKeepAlive = false;

    public static boolean useHeif = false;
}
