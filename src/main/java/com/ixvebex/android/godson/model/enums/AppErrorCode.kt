/*
 * Lists error codes, each pairing a six-digit number with an English message. As the comments
 * inside say, the first three digits give the layer: 110 for the app layer and 120 for the service
 * layer. The last three are a running count, so 120046 is service entry 46. BUSINESS_SUCCESS uses
 * 100000, outside both ranges.
 */
package com.ixvebex.android.godson.model.enums

enum class AppErrorCode(val code: Int, val message: String) {
    /**
     * in general, app layer code begins with 110 on the head
     */
    BUSINESS_SUCCESS(100000, "SUCCESS in app layer"),
    /**
     * App-layer codes run from 110001 to 110009 without gaps.
     */
    INVALID_CALL_BACK_DATA(110001, "Invalid call back data."),
    OSS_CLIENT_NOT_INITIALIZED(110002, "OSS Client hasn't been initialized"),
    CAMERA_NOT_ACTIVE(110003, "Connecting camera is not active or disconnected."),
    CORE_USB_UNDERLYING_PROTOCOL_ERROR(110004, "Connection (usb/ip) may be corrupted."),
    CLOUD_STORAGE_NOT_ENOUGH_SPACE(110005, "Cloud storage not enough space for uploading."),
    INVALID_DATA_RETURN_FROM_CORE(110006, "a data response from core with invalid data format."),
    TOO_MANY_PHOTO_IN_THIS_ALBUM(110007, "there are too many photo in this album."),
    TOO_MANY_PHOTO_IN_THIS_CATEGORY(110008, "there are too many photo in this album."),
    NOT_ENOUGH_MEMORY_IN_PHONE(110009, "there is no enough memory in phone to do the work"),

    /**
     * in general, service layer code begins with 120 on the header
     */
    CRC_CHECK_FAILED(120001, "Compression stop because CRC check failed."),
    /**
     * 120001 to 120005 cover compressing an image: the CRC check, a missing source, an unknown
     * camera serial, the library call and a thrown exception.
     */
    COMPRESSION_SOURCE_IMAGE_NOT_EXIST(120002, "Original file not exist."),
    INVALID_IMAGE_INFO_UNKNOWN_CAMERA_SERIAL_NUMBER(120003, "Unknown camera number found, invalid image."),
    COMPRESS_LIB_CALL_FAILED(120004, "Failed to call lib to compress image."),
    COMPRESS_FAILED_WITH_EXCEPTION(120005, "Exception throw while compressing."),
    /**
     * 120006 to 120009 cover uploading to OSS; every service code up to 120046 follows without
     * gaps or repeats.
     */
    UPLOAD_TO_OSS_FAILED(120006, "Failed to upload image to OSS."),
    UPLOAD_FAILED_WITH_EXCEPTION(120007, "Exception throw while uploading image to OSS."),
    UPLOAD_ERROR_CRC64_CHECK_FAILED(120008, "Error occur while uploading image to OSS, crc64 check failed."),
    UPLOAD_ERROR_OSS_NO_RESPONSE(120009, "Error occur while uploading image to OSS, crc64 check failed."),
    /**
     * Deduplicate failures use 120010, 120011, 120013, 120014 and 120015. They are split by cause:
     * exception, server error, bad server data, timeout and failed start.
     */
    CHECKING_DUPLICATE_FAILED_WITH_EXCEPTION(120010, "Failed to execute deduplicate task because of exception throw."),
    CHECKING_DUPLICATE_FAILED_WITH_SERVER_SIDE_ERROR(120011, "Failed to execute deduplicate task because server response error."),
    /**
     * The image-detail task has its timeout at 120012 and its exception case at 120027; the
     * image-info task uses 120025 and 120026 for the same pair.
     */
    GET_IMAGE_DETAIL_TASK_EXECUTE_TIME_OUT(120012, "Failed to execute getImageDetailTask, timeout."),
    CHECKING_DUPLICATE_FAILED_WITH_SERVER_SIDE_DATA_ERROR(120013, "Failed to execute deduplicate task because server response with invalid data."),
    CHECKING_DUPLICATE_FAILED_WITH_TIMEOUT_EXCEPTION(120014, "Failed to execute deduplicate task because of http request timeout."),
    CHECKING_DUPLICATE_START_FAILED(120015, "Failed to start check duplicate."),
    RETRIEVE_IMAGE_DETAIL_CORE_ERROR(120016, "Failed to retrieve image detail from core."),
    RETRIEVE_IMAGE_INFO_CORE_ERROR(120017, "Failed to retrieve image info from core."),
    /**
     * The INVALID_DATA_ON_..._SUCCESS entries (120018 to 120022, 120032, 120037 and 120045) mark a
     * step that reported success but whose mission data is not valid.
     */
    INVALID_DATA_ON_DUPLICATE_CHECK_SUCCESS(120018, "Not valid mission data for checking duplicate."),
    INVALID_DATA_ON_RETRIEVE_ORIGINAL_IMAGE_SUCCESS(120019, "Not valid mission data for retrieving original image"),
    INVALID_DATA_ON_COMPRESS_IMAGE_SUCCESS(120020, "Not valid mission data for compressing image"),
    INVALID_DATA_ON_OSS_UPLOAD_SUCCESS(120021, "Not valid mission data for uploading to oss"),
    INVALID_DATA_ON_RETRIEVE_THUMBNAIL_IMAGE_SUCCESS(120022, "Not valid mission data for retrieving thumbnail image"),
    INITIAL_LOAD_FAILED(120023, "Failed to do initial load all level1(level3 maybe)."),
    /**
     * Unlike 120002, where the source file does not exist, this code marks a file rejected as an
     * invalid image.
     */
    COMPRESS_FAILED_INVALID_IMAGE_FILE(120024, "Invalid image file for compressing!"),
    GET_IMAGE_INFO_TASK_EXECUTE_TIME_OUT(120025, "Failed to execute getImageInfoTask, timeout."),
    GET_IMAGE_INFO_TASK_EXECUTE_FAILED_WITH_EXCEPTION(120026, "Failed to execute getImageInfoTask, exception thrown."),
    GET_IMAGE_DETAIL_TASK_EXECUTE_FAILED_WITH_EXCEPTION(120027, "Failed to execute getImageDetailTask, exception thrown."),
    /**
     * Confirm-upload failures 120028 to 120032 cover exception, timeout, server error and bad
     * server data, then invalid mission data.
     */
    CONFIRM_UPLOAD_FAILED_WITH_EXCEPTION(120028, "Unknown error occur while confirming uploaded images."),
    CONFIRM_UPLOAD_FAILED_WITH_TIMEOUT_EXCEPTION(120029, "Timeout error occur while confirming uploaded images."),
    CONFIRM_UPLOAD_FAILED_WITH_SERVER_SIDE_ERROR(120030, "invalid response code from server side while confirming uploaded images."),
    CONFIRM_UPLOAD_FAILED_WITH_SERVER_SIDE_DATA_ERROR(120031, "invalid data from server side while confirming uploaded images."),
    INVALID_DATA_ON_CONFIRM_UPLOAD_SUCCESS(120032, "Not valid mission data for confirming upload"),
    /**
     * Confirm-deliver failures 120033 to 120037 cover the same causes in another order.
     */
    CONFIRM_DELIVER_FAILED_WITH_SERVER_SIDE_DATA_ERROR(120033, "Failed to execute confirm deliver task because server response with invalid data."),
    CONFIRM_DELIVER_FAILED_WITH_SERVER_SIDE_ERROR(120034, "Failed to execute confirm deliver task because server response error."),
    CONFIRM_DELIVER_FAILED_WITH_TIMEOUT_EXCEPTION(120035, "Unknown error occur while confirming image deliveries."),
    CONFIRM_DELIVER_FAILED_WITH_EXCEPTION(120036, "Failed to execute confirm deliver task because of exception throw."),
    INVALID_DATA_ON_CONFIRM_DELIVER_SUCCESS(120037, "Not valid mission data for confirming deliver"),
    /**
     * Status-sync failures 120038 to 120042 have the same causes as the deduplicate group, ending
     * with a start failure.
     */
    STATUS_SYNCHRONIZE_FAILED_WITH_EXCEPTION(120038, "Failed to execute sync status task because of exception throw."),
    STATUS_SYNCHRONIZE_FAILED_WITH_SERVER_SIDE_ERROR(120039, "Failed to execute sync status task because server response error."),
    STATUS_SYNCHRONIZE_FAILED_WITH_SERVER_SIDE_DATA_ERROR(120040, "Failed to execute sync status task because server response with invalid data."),
    STATUS_SYNCHRONIZE_FAILED_WITH_TIMEOUT_EXCEPTION(120041, "Failed to execute sync status task because of http request timeout."),
    STATUS_SYNCHRONIZE_START_FAILED(120042, "Failed to start check duplicate."),
    AI_PICK_MODEL_PREDICT_FAILED(120043, "Failed to predict image in aiModule"),
    /**
     * Video resampling has a library-call failure at 120044 and an invalid mission data case at
     * 120045.
     */
    RESAMPLE_VIDEO_FAILED_WITH_FFMPEG_LIB(120044, "Failed to resample video, the ffmpeg there is some problem in the ffmpeg lib call."),
    INVALID_DATA_ON_RESAMPLE_VIDEO_SUCCESS(120045, "Not valid mission data for resampled video"),
    FAILED_TO_LOAD_ALL_CATEGORIES(120046, "Failed to load all categories.");

    /**
     * Gives for example "AppErrorCode(110002):OSS Client hasn't been initialized".
     */
    override fun toString() = "AppErrorCode($code):$message"
}
