/*
 * Maps a column count to an icon string that is read from the application context when the enum
 * class is first loaded.
 */
package com.ixvebex.android.godson.core_business.enums

import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.godson.core_business.R

/**
 * 布局页面列数显示规定
 *
 */
enum class ColumnStyleEnum(val column:Int, val str:String) {
    ONE_COLUMN(1, AppContextUtil.applicationContext.getString(R.string.icon_one_column)),
    TWO_COLUMNS(2, AppContextUtil.applicationContext.getString(R.string.icon_two_columns)),
    THREE_COLUMNS(3, AppContextUtil.applicationContext.getString(R.string.icon_three_columns));
    companion object {
        /**
         * A count with no match, such as 0 or 4, falls back to ONE_COLUMN.
         */
        fun getEnumByValue(column: Int): ColumnStyleEnum {
            return values().firstOrNull { it.column == column } ?: ONE_COLUMN
        }
    }
}
