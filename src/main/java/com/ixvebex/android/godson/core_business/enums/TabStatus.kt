/*
 * Ties each upload list tab to an integer value and the string resource for its title.
 */
package com.ixvebex.android.godson.core_business.enums

import com.ixvebex.android.godson.core_business.R

enum class TabStatus(val value:Int, val titleResourceId:Int){
    ALL_LIST(0, R.string.tab_all),
    NO_UPLOAD_LIST(1, R.string.tab_not_upload),
    UPLOADING_LIST(2, R.string.tab_uploading),
    UPLOADED_LIST(3, R.string.tab_uploaded),
    FAIL_LIST(4, R.string.tab_fail);

    companion object {
        /**
         * A value with no match, such as 7, falls back to ALL_LIST.
         */
        fun getEnumByValue(value: Int): TabStatus {
            return values().firstOrNull { it.value == value } ?: ALL_LIST
        }
    }
}
