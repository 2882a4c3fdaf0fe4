/*
 * Checks whole strings against two regex patterns, and Pattern.matches fails on any partial match.
 */
package com.ixvebex.android.common_support.util

import java.util.regex.Pattern

class Validator {
    companion object {
        /**
         * These are public vars, so reassigning either one changes every later check.
         */
        var REGEX_MOBILE: String = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$"
        var REGEX_EMAIL: String = "^[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9_\\-\\.]+$"

        fun isMobile(mobile: String): Boolean {
            return Pattern.matches(REGEX_MOBILE, mobile)
        }

        fun isEmail(email: String): Boolean {
            return Pattern.matches(REGEX_EMAIL, email)
        }
    }
}
