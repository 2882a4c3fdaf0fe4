/*
 * Holds a user's profile fields, builds them from a parsed JSON map, and keeps them as the only
 * stored UserInfo row through LitePal.
 */
package com.ixvebex.android.godson.model.data

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.model.enums.UserMemberStatus
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class UserInfo(
        var userId: Int,
        var nick: String,
        var phone: String,
        var address: String,
        var member: Int,
        var avatar: String
) : LitePalSupport() {
    override fun toString(): String {
        return "UserInfo(userId=$userId, nick='$nick', phone='$phone', address='$address', member='$member', avatar='$avatar')"
    }

    companion object {
        private val TAG = UserInfo::class.java.simpleName

        /**
         * userId must be an Int, and address and avatar Strings, or the cast throws. nick and
         * phone accept any value, and a missing one becomes the text "null". A missing or non-Int
         * member falls back to UserMemberStatus.UNKNOWN_STATUS.
         */
        fun fromJson(json: Map<*, *>): UserInfo {
            return UserInfo(
                    json["userId"] as Int,
                    json["nick"].toString(),
                    json["phone"].toString(),
                    json["address"] as String,
                    (json["member"] as? Int) ?: UserMemberStatus.UNKNOWN_STATUS.value,
                    json["avatar"] as String
            )
        }

        /**
         * Same replace-all order as for User: delete every row, reset the id to 0 so save()
         * inserts, and return the result.
         */
        fun saveUserInfo(userInfo: UserInfo): Boolean {
            LitePal.deleteAll(UserInfo::class.java)
            userInfo.assignBaseObjId(0)
            val ret = userInfo.save()
            GL.i(TAG, "用户信息写入本地存储成功？$ret userInfo: $userInfo")
            return ret
        }
    }
}
