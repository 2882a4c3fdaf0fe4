/*
 * Lists the five outcomes a mission start can report, SUCCESS among them.
 */
package com.ixvebex.android.godson.core_business.manager

enum class StartMissionResultCode {
    SUCCESS,
    IMAGE_LEVEL_LESS_THAN_1,
    MISSION_EXIST,
    DEVICE_SERIAL_NUMBER_ERROR,
    NOT_SUPPORT_FILE_TYPE
}
