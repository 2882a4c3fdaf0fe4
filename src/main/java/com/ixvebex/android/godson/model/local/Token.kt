/*
 * Keeps the logged-in session in the LitePal database. login writes a User row and a separate info
 * row, logout deletes all rows of both tables, and every getter reads the last stored row. The
 * String getters return the literal text "null" when nothing is stored, so callers must compare
 * against that text rather than check for a Kotlin null.
 */
package com.ixvebex.android.godson.model.local

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.model.data.User
import com.ixvebex.android.godson.model.data.UserInfo
import com.ixvebex.android.godson.model.enums.UserMemberStatus
import org.litepal.LitePal

object Token {
    private val TAG = Token::class.java.simpleName

    fun login(loginUser: User) {
        // Neither save result changes control flow; both are only written to the log.
        val writeUserSuccess = User.saveUser(loginUser)
        val writeUserInfoSuccess = UserInfo.saveUserInfo(loginUser.info)

        GL.i(
            TAG,
            "Token.login() writeUserSuccess:$writeUserSuccess writeUserInfoSuccess:$writeUserInfoSuccess user:${loginUser} info:${loginUser.info}"
        )
    }

    fun logout() {
        LitePal.deleteAll(User::class.java)
        LitePal.deleteAll(UserInfo::class.java)
    }

    fun getLoginUser(): User? {
        val user = LitePal.findLast(User::class.java)
        val info = LitePal.findLast(UserInfo::class.java)

        // A user counts as logged in only when both rows exist; the info row is attached here
        // because the two are stored in separate tables.
        return if (user == null || info == null) {
            null
        } else {
            user.info = info
            user
        }
    }

    fun getToken(): String {
        return LitePal.findLast(User::class.java)?.ssoToken ?: "null"
    }

    val userId: String get() {
        return LitePal.findLast(User::class.java)?.userId?.toString() ?: "null"
    }

    fun getPhone():String =  LitePal.findLast(UserInfo::class.java)?.phone ?: "null"

    fun getUserNick():String = LitePal.findLast(UserInfo::class.java)?.nick ?: "null"

    /**
     * With no info row, the -1 fallback resolves to UNKNOWN_STATUS.
     */
    fun getMemberStatus(): UserMemberStatus = UserMemberStatus.getEnumByValue(
        LitePal.findLast(UserInfo::class.java)?.member ?: UserMemberStatus.UNKNOWN_STATUS.value
    )

    fun getUserInfo():User? =  LitePal.findLast(User::class.java)

}
