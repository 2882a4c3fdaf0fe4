/*
 * Lists failure kinds for PTP over USB as bare constants with no code or message. They separate
 * the phase that failed (device readiness, sending or receiving commands, data and responses,
 * packet size, asynchronous requests, encoding) from vendor-specific failures while opening a
 * session. Ordinals follow declaration order, so adding a constant mid-list shifts the ordinal of
 * every later one.
 */
package com.ixvebex.android.godson.core.constants.enums;

public enum UsbPtpError {
    PTP_DEVICE_NOT_READY,
    COMMAND_SENT_ERROR,
    DATA_SENT_ERROR,
    DATA_RECEIVE_ERROR,
    COMMAND_RECEIVE_ERROR,
    COMMAND_RESPONSE_RECEIVE_ERROR,
    PTP_PACKET_SIZE_ERROR,
    COMMAND_HEAD_RECEIVE_ERROR,
    COMMAND_RESPONSE_OR_DATA_RECEIVE_ERROR,
    ASYNC_REQUEST_CREATE_ERROR,
    ASYNC_REQUEST_TIMEOUT_ERROR,
    COMMAND_RESPONSE_OR_DATA_PARSE_ERROR,
    EOS_OPEN_SESSION_SET_PC_MODE_ERROR, // special error for EOS
    EOS_OPEN_SESSION_SET_EXTENDED_EVENT_INFO_ERROR, // special error for EOS
    NIKON_OPEN_SESSION_GET_INFO_ERROR,
    COMPATIBLE_OPEN_SESSION_GET_INFO_ERROR,
    COMPATIBLE_OPENING_SESSION_ERROR,
    EOS_OPEN_SESSION_GET_INFO_ERROR,
    EOS_OPENING_SESSION_ERROR,
    NIKON_OPENING_SESSION_ERROR,
    NIKON_GET_VENDOR_PROP_CODES_ERROR,
    ENCODE_COMMAND_NULL_BUFFER_ERROR,
    ENCODE_COMMAND_INVALID_CODE_ERROR,
    SONY_OPENNING_SESSION_ERROR, // special error for Sony
    RESET_CAMERA_ERROR,
    MTP_CONNECTION_CRASH,
}
