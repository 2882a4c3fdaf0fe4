/*
 * A host address and port pair that prints as address:port.
 */
package com.ixvebex.android.godson.core.ftp

class FtpServerAddress(
    val address: String,
    val port: Int
) {
    override fun toString(): String {
        return "$address:$port"
    }

}
