/*
 * Holds one image record from the server. Strings start empty and numbers start at zero, and
 * toString prints every field, so a record can be logged whole.
 */
package com.ixvebex.android.godson.model.data

class ServerImage {
    /**
     * Field names match the server's JSON keys.
     */
    var a: String = ""
    var k: String = ""
    var c: String = ""
    var s: Int = 0
    var w: Int = 0
    var h: Int = 0
    var size: Long = 0
    var g: Int = 0
    var t: Long = 0
    var sn: String = ""
    var uos:Boolean = false

    override fun toString(): String {
        return "ServerImage(a='$a', k='$k', c='$c', s=$s, w=$w, h=$h, size=$size, g=$g, t=$t, sn='$sn', uos=$uos)"
    }


}
