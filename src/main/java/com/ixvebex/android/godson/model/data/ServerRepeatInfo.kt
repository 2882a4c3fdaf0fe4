/*
 * Pairs a name with a URL, both starting empty.
 */
package com.ixvebex.android.godson.model.data

class ServerRepeatInfo {
    var name: String = ""
    var url: String = ""

    override fun toString(): String {
        return "ServerRepeatInfo(name=$name, url=$url)"
    }

}
