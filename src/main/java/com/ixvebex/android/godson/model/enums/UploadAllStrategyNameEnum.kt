/*
 * Bulk-upload scopes keyed by their display label, with a lookup from a label back to a scope.
 */
package com.ixvebex.android.godson.model.enums

enum class UploadAllStrategyNameEnum(val value: String) {
    ALL("全部未上传图片"),
    ALL_PROTECTED("被保护的未上传图片"),
    ALL_TODAY("今日拍摄的未上传图片");

    companion object {
        /**
         * Needs an exact label match; any unmatched label returns ALL rather than null.
         */
        fun getEnumByValue(value: String): UploadAllStrategyNameEnum {
            for (misstionStartEnum in UploadAllStrategyNameEnum.values()) {
                if (value == misstionStartEnum.value) {
                    return misstionStartEnum
                }
            }
            return ALL;
        }
    }
}
