package com.ixvebex.android.godson.model.enums

/**
 * 打开帮助中心手册内容的来源、入口
 */
enum class HelpManualOpenSource(val value: String) {

    /**
     * Four-digit codes: the first digit is the page group (1 settings/devices, 2 main, 3 update, 4
     * upload dialog), the last three number entries within it.
     */
    PreferenceSettingPageHelper("1001"),                // 偏好设置页面帮助中心

    SuitableDevicesPageHelpCenter("1002"),              // 适用设备页面帮助中心
    SuitableDevicesCameraPageHelpCenter("1003"),        // 手机相机适用设备页面帮助中心
    SuitableDevicesPhonePageHelpCenter("1004"),         // 适用手机页面帮助中心

    MainPageWhatIsStatusSyncMode("2001"),               // 主页面-状态同步模式是个什么？
    MainPageUsbNotConnectHelper("2002"),                // 主页面-未连接显示的：〉 usb连接异常？
    MainPageTopRightMoreHelpCenter("2003"),             // 主页面-右上角 “更多” 帮助中心

    UpdatePageWhatsNewInThisVersion("3001"),            // 更新页面-这个版本的新功能
    UpdatePageVersionHistory("3002"),                   // 更新页面-版本历史

    UploadSettingDialogUploadModeIntroduction("4001");  // 上传设置弹层-上传模式 帮助中心 问号
}
