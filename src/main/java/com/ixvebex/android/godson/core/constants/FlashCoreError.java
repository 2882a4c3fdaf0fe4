/*
 * Defines the numbered errors the core reports, each pairing an integer code with a human-readable
 * message, and getError turns a raw integer result back into its constant. Codes are grouped by
 * range as their messages show: 0 and 1 for success and unknown failure, 101 to 123 for
 * connection, camera, storage and core state, 10001 onward for phone file writing, 20001 onward
 * for failed commands, 30001 onward for FTP receipt, 50001 onward for file content and card-reader
 * copying, and 60001 for camera memory.
 */
package com.ixvebex.android.godson.core.constants;

public enum FlashCoreError {
    /**
     * SUCCESS uses 0, so getError(0) returns it rather than falling through to UNKNOWN_ERROR.
     */
    SUCCESS(0, "SUCCESS"),
    UNKNOWN_ERROR(1, "Unknown error"),
    /**
     * Many messages end with a trailing space, which toString keeps inside the quotes.
     */
    USB_NOT_CONNECTED(101, "Usb connection not successfully created. "),
    CAMERA_NOT_CREATED(102, "No Camera created. "),
    CAMERA_BUSY(103, "Camera is Busy. "),
    CAN_NOT_CREATE_PTP_DEVICE(104, "Can't create PTP device. "),
    SERVICES_RESTARTING(105, "Services are starting, call later. "),
    CAN_NOT_CREATE_USB_DEVICE_CONNECTION(106, "Can't create usb device connection! "),
    CAMERA_SERVICE_ERROR(107, "Something wrong is happening in CameraService! "),
    OBJECT_TOO_LARGE(108, "The original object is too large to read with integer offset. "),
    NO_SUCH_OBJECT(109, "Can't find any object with the specified object reference. "),
    NO_ACTIVE_STORAGE(110, "No active storage set, get storage list and set one of them active. "),
    NO_SUCH_STORAGE(111, "No such storage, try to refresh storage list. "),
    CORE_BUSY(112, "Core is busy handling same type of request, please do it later. "),
    CORE_EXCEPTION(113, "Core encounter some problem while handle request. "),
    RETRIEVE_OBJECT_INFO_FIRST(114, "Object's data level is less than LEVEL_2, please retrieve Level1 and Level2 first.."),
    CAMERA_NOT_ACTIVE(115, "Camera is not in active state. "),
    IMPOSSIBLE_SITUATION(116, "An impossible situation is occur."),
    UNKNOWN_USB_MODE(117, "Unknown usb connection mode."),
    UNDERLYING_PROTOCOL_ERROR(118, "Some underlying protocol failed or usb connection disconnected because of the physical connection is disconnected."),
    VALIDATE_CACHE_FAILED(119, "Validate cache failed."),
    FAILED_TO_CLEAR_CACHE_BY_TAG(120, "Failed to clear cache by tag, Exception ."),
    NO_USB_DEVICE_DETECTED(121, "No any usb device detected by usb service"),
    NO_AVAILABLE_DEVICE_FOR_PTP_TYPE(122, "Unknown type of ptp~!"),
    WIRELESS_NETWORK_NOT_CONNECTED(123, "Wireless network not connected.(So, we can't create ptp/ip connection)"),
    FAILED_TO_CREATE_FILE(10001, "Failed to create temp file"),
    FAILED_TO_WRITE_FILE(10002, "Failed to write file, perhaps permission issue."),
    FILE_ALREADY_EXIST(10003, "The file which the path is pointing to is exist."),
    PHONE_MEMORY_NOT_ENOUGH(10004, "There is not enough memory on this device."),

    FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND(20001, "Failed to execute command: GetObjectInfoCommand!"),
    FAILED_TO_EXECUTE_GET_PARTIAL_OBJECT_COMMAND(20002, "Failed to get partial object"),
    FAILED_TO_EXECUTE_GET_ALL_STORAGE_COMMAND(20003, "Failed to get all storage"),
    FAILED_TO_EXECUTE_GET_OBJECT_DATA_COMMAND(20004, "Failed to get object data."),
    FAILED_TO_EXECUTE_GET_OBJECT_DATA_COMMAND_IO_ERROR(20005, "Failed to get object data because IO error."),
    FAILED_TO_EXECUTE_GET_OBJECT_DATA_COMMAND_NOT_OBJECT_ADD(20006, "Failed to get object data because not an new object added."),
    FAILED_TO_EXECUTE_GET_OBJECT_HANDLES_COMMAND(20007, "Failed to get object handles."),
    FAILED_TO_EXECUTE_RESET_DEVICE_COMMAND(20008, "Failed to reset device"),
    FAILED_TO_EXECUTE_GET_ENTIRE_OBJECT_COMMAND(20009, "Failed to get entire object"),
    FAILED_TO_EXECUTE_GET_VALID_OBJECT_INFO(20010, "Failed to get valid info by GetObjectInfoCommand!"),
    FAILED_TO_EXECUTE_GET_OBJECT_LEVEL_1_COMMAND(20011, "Failed to execute command: RetrieveLevel1Action!"),
    FAILED_TO_EXECUTE_GET_PARTIAL_OBJECT_COMMAND_NULL_DATA(20012, "Failed to get partial object! null buffer receive with OK response"),
    FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND_THUMBNAIL_ERROR(20013, "Failed to execute command: GetObjectInfoCommand!, get thumbnail failed."),
    FAILED_TO_DECODE_MASSIVE_STORAGE_USB_STREAM(20014, "Failed to decode massive storage usb stream."),
    FAILED_TO_EXECUTE_CHECK_PROTECTION_STATUS_COMMAND(20015, "Failed to execute check protection status command."),
    FAILED_TO_GET_OBJECT_HANDLES_FROM_SONY_CAMERA(20016, "Failed to retrieve object handles from sony camera in MTP mode."),

    FAILED_TO_RECEIVE_FTP_TRANSFERRED_FILE(30001, "Failed to completely receive the target file"),
    FAILED_TO_RECEIVE_FTP_TRANSFERRED_FILE_INTEGRITY_CHECK_FAILED(30002, "FTP file integrity check failed."),

    ORIGINAL_SIZE_NOT_SUPPORT(50001, "The size of original file is not support!"),
    INCOMPLETE_JPEG_FILE(50002, "This jpeg file may be incomplete."),
    INCOMPLETE_FILE(50003, "This file is shorter than it is expected."),
    LEVEL2_IS_SKIPPED(50004, "Retrieve Level 2 is skipped, because of under lying error may happened."),
    CARD_READER_USB_FILE_MAP_ERROR(50005, "Can't find any matched usb file in map by pseudo-reference."),
    FAILED_TO_COPY_FILE_FROM_CARD_READER(50006, "Failed to copy file from card reader to phone file system."),

    CAMERA_MEMORY_FULL_OR_BUSY(60001, "Camera memory temporary unavailable.");

    /**
     * Neither field is final and both have public setters; an enum constant is one shared
     * instance, so a change here is seen by every user of that constant for the rest of the
     * process.
     */
    private int code;
    private String message;

    private FlashCoreError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Changing a code also changes lookup, since getError compares against getCode at call time:
     * after CAMERA_BUSY.setCode(5), getError(103) finds no match and returns UNKNOWN_ERROR.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose current code equals
     * result, so if two constants ever share a code the earlier one wins. Any unmatched input,
     * such as 99 or a negative number, yields UNKNOWN_ERROR (code 1). values() builds a fresh
     * array on each call, so each lookup is a linear scan of about sixty entries.
     */
    public static FlashCoreError getError(int result) {
        for (FlashCoreError e : FlashCoreError.values()) {
            if (result == e.getCode()) {
                return e;
            }
        }

        return UNKNOWN_ERROR;
    }

    @Override
    public String toString() {
        // Renders for example FlashCoreError(code=103, message='Camera is Busy. '); name() still
        // returns the bare constant identifier such as CAMERA_BUSY.
        return "FlashCoreError(code=" + this.code
                + ", message='" + this.message + "')";
    }
}
