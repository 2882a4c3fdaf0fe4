/*
 * Upload modes with integer codes 0–5, plus a lookup from a stored code back to a mode.
 */
package com.ixvebex.android.godson.model.enums

enum class UploadMode(val value: Int) {
    UPLOAD_MODE_CHOOSE(0), // 选择式上传
    UPLOAD_MODE_SHOOT(1), // 边拍边传
    UPLOAD_MODE_STAR(2), // 即拍即传
    UPLOAD_AI_PICK(3), // AI 精选上传
    UPLOAD_MODE_FTP(4), // FTP 上传
    UPLOAD_MODE_ALL(5); // 全部同步

    companion object {
        /**
         * Any code outside 0–5, such as -1 or 6, returns UPLOAD_MODE_SHOOT.
         */
        fun getEnumByValue(value: Int): UploadMode {
            for (mode in UploadMode.values()) {
                if (value == mode.value) {
                    return mode
                }
            }

            // 未匹配时默认边拍边传
            return UPLOAD_MODE_SHOOT
        }
    }
}
