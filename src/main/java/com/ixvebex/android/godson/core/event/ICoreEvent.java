/*
 * Defines the contract the event classes in this package implement: a name from EventName saying
 * what happened and a level from EventLevel saying how much weight it carries.
 */
package com.ixvebex.android.godson.core.event;

public interface ICoreEvent {

    /**
     * One constant per kind of event; the classes in this package each return a fixed constant
     * from getName, so a new event kind needs a constant here first.
     */
    enum EventName {

        CAMERA_CHANGED,

        CAMERA_STATUS_CHANGED,

        USB_STATUS_CHANGED,
        USB_DEVICE_ATTACHED,
        USB_DEVICE_DETACHED,

        CACHED_CLEARED,

        STORAGE_LIST_CHANGED,

        ACTIVE_STORAGE_CHANGED,
        ACTIVE_STORAGE_SET,

        OBJECT_LIST_CHANGED,
        OBJECT_LIST_CLEARED,
        NEW_CAMERA_INFO_ACQUIRED,
        OBJECT_CHANGED,
        OBJECT_ADDED,
        OBJECT_REMOVED,
        OBJECT_TAGGED,
        ADDED_OBJECT_DISCARD_BY_FORMAT_FILTER,
        ADDED_OBJECT_IN_OTHER_STORAGE,

        PROTECTED_OBJECT_FOUND,
        FAILED_TO_EXECUTE_COMMAND,

        FAILED_TO_GET_OBJECT_DATA,

        FAILED_TO_GET_OBJECT_LIST,

        FAILED_TO_GET_OBJECT_INFO,
        FAILED_TO_GET_OBJECT_THUMBNAIL,

        MTP_FAILED,


        //fake wifi
        FTP_CLIENT_CONNECTED,
        FTP_CLIENT_DISCONNECTED,
        FTP_SERVER_ADDRESS_UPDATED,
        FTP_TRANSPORT_ERROR,
        FTP_FILE_RECEIVED,
        FTP_SERVER_START_ERROR,

        IP_STATUS_CHANGED,

        CORE_REPORT,


        UNKNOWN_FAILURE
    }

    /**
     * Declared in the order INFO, NORMAL, IMPORTANT, which fixes their ordinal and compareTo
     * order.
     */
    enum EventLevel {
        INFO,
        NORMAL,
        IMPORTANT
    }

    EventLevel getLevel();

    EventName getName();
}
