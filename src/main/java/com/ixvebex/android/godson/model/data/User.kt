/*
 * Holds the signed-in user's tokens, id and profile, builds one from a parsed JSON map, and keeps
 * it as the only stored User row through LitePal.
 */
package com.ixvebex.android.godson.model.data

import com.ixvebex.android.common_support.service.GL
import org.litepal.LitePal
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

data class User(
        var ssoToken: String,
        var userId: Int,
        var info: UserInfo
) : LitePalSupport() {
    val userToken = "null"

    /**
     * Ignored by LitePal, so this and limitTime are not stored and read back as 0.
     */
    @Column(ignore = true)
    var ownerState: Int = 0

    @Column(ignore = true)
    var limitTime: Long = 0

    override fun toString(): String {
        return "User(ssoToken='$ssoToken', userId=$userId, info=$info, userToken='$userToken', ownerState=$ownerState, limitTime=$limitTime)"
    }

    companion object {
        private val TAG = User::class.java.simpleName

        /**
         * A missing "ssoToken" becomes the text "null"; a missing or non-Int userId makes the cast
         * throw.
         */
        fun fromJson(json: Map<*, *>): User {
            return User(
                    json["ssoToken"].toString(),
                    json["userId"] as Int,
                    UserInfo.fromJson(json["info"] as Map<*, *>)
            )
        }

        /**
         * Deletes every User row, then resets the id to 0 so save() inserts a new row, leaving at
         * most this one user.
         */
        fun saveUser(user: User): Boolean {
            LitePal.deleteAll(User::class.java)
            user.assignBaseObjId(0)
            val ret = user.save()
            GL.i(TAG, "用户信息存储 $ret  userId=${user.userId}")
            return ret
        }
    }
}
