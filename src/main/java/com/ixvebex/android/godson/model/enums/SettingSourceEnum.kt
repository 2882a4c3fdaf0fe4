package com.ixvebex.android.godson.model.enums

/**
 * Codes "2" and "3" remain as deprecated entries, so those values stay reserved.
 */
enum class SettingSourceEnum(val value: String) {
    /** 正常点击上传参数按钮弹出弹窗 */
    POPUP_DIALOG("1"),
    /** 已废弃 */
    DEPRECATED_2("2"),
    /** 已废弃 */
    DEPRECATED_3("3"),
    /** 从数据库之中恢复 **/
    RESTORE_FROM_DB("4"),
    /** 直接修改当前设置 **/
    RESET_CURRENT_SETTING("5"),
    /** AI 精选结束时重置 **/
    RESET_WHEN_AI_PICKING_END("6"),
    /** 取消 AI 精选时重置 **/
    RESET_BY_CANCEL_AI_PICKING("7"),
    /** 网络较差时推荐的设置 */
    RECOMMEND_WHEN_NETWORK_POOR("8")
}
