/*
 * Pairs a user id with a nickname as a LitePal record; toString prints both fields.
 */
package com.ixvebex.android.godson.model.data

import org.litepal.crud.LitePalSupport

data class UserIdAndNick(
        var userId: Int,
        var nick: String
) : LitePalSupport() {
    override fun toString(): String {
        return "UserIdAndNick(userId=$userId, nick='$nick')"
    }

    companion object {
        private val TAG = UserIdAndNick::class.java.simpleName
    }
}
