/*
 * Maps each help topic to a help-center path and an optional full help-page address. Entries that
 * give no piufotoTopicPath leave it null, so callers reading it must handle null.
 */
package com.ixvebex.android.godson.model.enums

/**
 * 帮助主题枚举，topicPath 是帮助中心的路径，piufotoTopicPath 是对应的完整帮助页地址
 */
enum class HelpTopicEnum(val topicPath: String, val piufotoTopicPath: String? = null) {
    /** 普通用户帮助中心 **/
    HelpCenterRoot("01/521c", piufotoTopicPath = "https://docs.example/mobile/?id=1000435204&mode=release"),

    /** 版本历史 **/
    VersionHistory("godson/078c"),

    /** 上传模式说明 **/
    UploadModeHelper("godson/3335"),

    /** 同步模式说明 **/
    SyncModeHelper("godson/2aaa"),

    /** 当前版本简介 **/
    CurrentVersionBrief("godson/9bdf"),

    /** 参数设置 **/
    PreferencesSetting("godson/7b4b", piufotoTopicPath = "https://docs.example/mobile/?id=1000304002&mode=release"),


    /** 连接相关 topic **/
    UsbConnectHelper("03/e3af", piufotoTopicPath = "https://docs.example/mobile/?id=1001074346&mode=release"),
    FTPConnectHelper("02/d043", piufotoTopicPath = "https://docs.example/mobile/?id=1001406608&mode=release"),
    /**
     * This entry and the next give only a topic path, so piufotoTopicPath defaults to null for
     * both.
     */
    PTPWirelessConnectHelper("12/cbab"),
    NikonUsbHelper("03/ef54"),
}
