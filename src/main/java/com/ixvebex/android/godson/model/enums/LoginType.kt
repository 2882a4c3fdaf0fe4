/*
 * Lists login methods; pageNames rebuilds their names in declaration order on every read.
 */
package com.ixvebex.android.godson.model.enums

enum class LoginType {
    验证码登录,
    密码登录;

    companion object {
        private var position = 0

        val pageNames: Array<String> get() = Array(values().size) { values()[it].name }
    }
}
