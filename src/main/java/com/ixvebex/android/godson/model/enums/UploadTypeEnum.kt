/*
 * Upload type codes: 0 is PHOTO, 1 is VIDEO, and any other code resolves to PHOTO.
 */
package com.ixvebex.android.godson.model.enums

enum class UploadTypeEnum(val value:Int) {
    PHOTO(0),
    VIDEO(1);

    companion object{
        fun getEnumByValue(value:Int) = values().find { value == it.value } ?: PHOTO
    }
}
