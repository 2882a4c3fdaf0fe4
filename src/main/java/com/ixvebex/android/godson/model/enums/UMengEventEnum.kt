package com.ixvebex.android.godson.model.enums

/**
 * 友盟事件枚举
 */
enum class UMengEventEnum(val code: String) {
    // 被其它 App 拉起
    WAKE_UP_BY_IXVEBEX_APP("1000"),
    // 进入上传页面
    ENTER_UPLOAD_PAGE("1001"),
    // 上传质量设置
    UPLOAD_QUALITY_SET("1002"),
    // 上传模式设置
    UPLOAD_MODE_SET("1003"),
    // 点击相机状态
    CAMERA_STATUS_CLICK("1004"),
    // 点击缩略图
    IMAGE_THUMBNAIL_CLICK("1006"),
    // 点击设为优先上传按钮
    IMAGE_OPERATION_SET_TOP_PRIORITY_BUTTON_CLICK("1009"),
    // 应用更新
    UPDATE_APP("1011"),
    // 心跳
    KEEP_ALIVE("1012"),
    // 灰度升级
    GRAY_UPDATE_APP("1013"),
    // 清理缓存
    CLEAR_CACHE("1014"),
    // 开始上传
    START_UPLOAD_MISSION("1015"),
    // 压缩图
    GET_COMPRESSED_IMAGE("1017"),
    // 上传成功
    UPLOADED_SUCCESSFULLY("1020"),
    // 上传失败
    UPLOAD_FAILED("1021"),
    // 开始同步
    START_SYNCING("1023"),
    // 执行命令失败
    FAILED_TO_EXECUTE_COMMAND("1026"),
    // 获取压缩图失败
    GET_COMPRESSED_IMAGE_ERROR("1029"),
    // 获取图片详情（尺寸等）
    GET_IMAGE_DETAIL("1034"),
    /**
     * Codes are not contiguous; 1005, 1007 and 1008, among others, have no entry. Each code must
     * stay unique.
     */
    GET_IMAGE_INFO("1040"),
    // 上传失败，出现异常
    UPLOAD_FAILED_WITH_EXCEPTION("1041"),
    // 上传失败，服务器端没响应
    UPLOAD_FAILED_NO_RESPONSE("1042"),
    // 任务超时
    TASK_TIMEOUT("1043"),
    // 同步任务
    SYNCHRONIZE_TASK_FINISH("1044"),
    // 数据库去重任务
    DEDUPLICATE_TASK_FINISH("1045"),
    // 获取最新文件列表
    GET_INFO_TASK_FINISH("1046"),
    // 更新最新文件详情
    GET_DETAIL_TASK_FINISH("1047"),
    // 压缩图片
    COMPRESS_TASK_FINISH("1048"),
    // 上传图片
    UPLOAD_TASK_FINISH("1049"),
    // 确认上传接口任务
    CONFIRM_UPLOAD_TASK_FINISH("1050"),
    // 确认推送接口任务
    CONFIRM_DELIVER_TASK_FINISH("1051"),
    // 未知任务类型
    UNKNOWN_TASK_FINISH("1052"),
    // 版本更新出错
    UPDATE_VERSION_ERROR("1053"),
    // 视频重新采样
    RESAMPLE_TASK_FINISH("1055"),
    // AI 精选任务
    AI_PICK_TASK_FINISH("1057"),
    // 查看同步模式说明
    WHAT_IS_SYNC_MODE("1058"),
    // 点击查看使用说明
    OPEN_MANUAL("1060"),
    // 使用说明已打开
    MANUAL_OPENED("1061"),
    // 点击单张图片切换分类
    CHANGE_CATEGORY_DIALOG("1062"),
    /**
     * Sits next to CHANGE_CATEGORY_DIALOG (1062); the two codes are consecutive.
     */
    CHANGE_CATEGORY("1063"),
    // 用户做出同步选择
    SYNC_DECISION_MADE("1064"),
    // 取消所有上传或等待重试
    CANCEL_ALL_UPLOAD("1065"),
    // 上传所有未上传(失败)的图片
    UPLOAD_ALL_UPLOAD("1066"),
    /**
     * The highest code in use is 1071 (REUPLOAD_ALL), so the next new event would take 1072.
     */
    RETRY_ALL("1067"),
    PREFERENCE_SETTING("1068"),
    USB_STATUS_CHANGE("1069"),
    UPLOAD_TYPE_SET("1070"),
    REUPLOAD_ALL("1071")
}
