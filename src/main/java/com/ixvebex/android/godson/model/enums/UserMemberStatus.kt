/*
 * Member status codes where only codes 1 to 4 are VIP; getEnumByValue returns UNKNOWN_STATUS (-1)
 * for any code with no match.
 */
package com.ixvebex.android.godson.model.enums

enum class UserMemberStatus(val value: Int, val isVipMember: Boolean = false) {
    UNKNOWN_STATUS(-1),
    NORMAL_USER(0),
    GOLD_VIP_MEMBER(1,true),
    GOLD_PLUS_VIP_MEMBER(2, true),
    DIAMOND_VIP_MEMBER(3,true),
    CROWN_VIP_MEMBER(4,true);

    companion object {
        fun getEnumByValue(value: Int) = values().find { it.value == value } ?: UNKNOWN_STATUS
    }
}
