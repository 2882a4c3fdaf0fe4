/*
 * Keeps session state through static helpers over Token. Logging in stores the user, syncs server
 * preferences and then prepares OssClient with the new token; logging out only clears Token.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.service.OssClient
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.model.data.User
import com.ixvebex.android.godson.model.data.UserInfo
import com.ixvebex.android.godson.model.enums.UserMemberStatus
import com.ixvebex.android.godson.model.local.Token

class UserSessionManager {

    companion object {

        private val TAG = UserSessionManager::class.java.simpleName

        /**
         * 登陆用户,
         * @param ssoToken String
         * @param userId Int
         * @param nick String
         * @param phone String
         * @param addressCity String
         * @param memberType Int
         * @param avatarUrl String
         */
        fun login(
            ssoToken: String,
            userId: Int,
            nick: String,
            phone: String,
            addressCity: String,
            memberType: Int,
            avatarUrl: String
        ) {
            // Builds the UserInfo from the separate fields and hands over to the User-based login.
            val user = UserInfo(userId, nick, phone, addressCity, memberType, avatarUrl)
            login(User(ssoToken, userId, user))
        }

        fun login(user: User) {
            // Must run first, because OssClient.prepare reads Token.getToken() afterwards.
            Token.login(user)
            //*****登陆之后，同步服务器配置*****
            PreferenceSettingManager.synchronizeFromServer()
            //*****登陆之后，开始OSS预热*****
            OssClient.prepare(AppContextUtil.getApplicationContext(), Token.getToken())
        }

        /**
         * 登出当前用户
         */
        fun logout() {
            // Only the Token state is cleared; the synced preferences and the OSS preparation are
            // left as they are.
            Token.logout()
        }

        /**
         * 用户是否已经登陆
         * @return
         */
        fun isLogin(): Boolean {
            // Being logged in means exactly that Token has a login user.
            return Token.getLoginUser() != null
        }

        fun userMemberStatus(): UserMemberStatus {
            val memberStatus = Token.getMemberStatus()
            // Logged on every call, not only when the status changes.
            GL.i(TAG, "User Member status:$memberStatus")
            return memberStatus
        }
    }


}
