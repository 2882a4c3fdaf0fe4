/*
 * Errors reported to GodsonFtpServerListener. Each pairs a short Chinese name with a user-facing
 * message that suggests how to recover.
 */
package com.ixvebex.android.godson.core.ftp

enum class GodsonFtpError(val errorName: String, val description: String) {

    NO_HANDLE_FOUND_ERROR("未找到文件索引数据错误", "文件上传失败，可重传重试。"),
    DUPLICATE_PATH_ERROR("文件重复错误", "未避免重复上传已跳过该文件，如仍需上传该文件，可退出传输页面重新进入。"),
    HANDLE_MAP_NOT_EXISTS("文件索引数据错误", "文件索引数据错误，请退出传输页面重新进入。"),
    FAILED_TO_START_SERVER("无法启动服务器", "FTP服务器启动失败，建议退出其他类似应用后重启App。"),
    UNKNOWN_ERROR("未知错误", "错误原因未知，可尝试重新启动App")

}
