/*
 * Update notice kinds, each with a numeric value. NO_UPDATE is declared last yet holds 0, so
 * ordinal and value differ for every entry.
 */
package com.ixvebex.android.godson.model.enums

enum class UpdateNoticeTypeEnum(val value: Int) {
    /** 强制升级 **/
    FORCE(1),
    /** 友情提示 **/
    KINDLY_REMIND(2),
    /** 灰度友情提示 **/
    GRAY_SCALE_KINDLY_REMIND(3),
    /** 灰度强制 **/
    GRAY_SCALE_FORCE(4),
    /** 引导升级稳定版本 **/
    KINDLY_REMIND_UPGRADE_TO_STABLE_VERSION(5),
    /** 小更新，不需要提示 **/
    NO_NOTICE_FOR_MINOR_UPDATE(6),
    /** 小更新，之前已提示过 **/
    MINOR_UPDATE_SHOWN_BEFORE(7),
    /** 无更新 **/
    NO_UPDATE(0)
}
