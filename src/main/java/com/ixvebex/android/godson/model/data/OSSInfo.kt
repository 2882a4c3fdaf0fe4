/*
 * Mutable holder of eleven string values, all defaulting to empty.
 */
package com.ixvebex.android.godson.model.data

class OSSInfo {



    var AccessKeyId: String = ""
    var AccessKeySecret: String = ""
    var SecurityToken: String = ""
    var bucket: String = ""
    var dir: String = ""
    var host: String = ""
    var key: String = ""
    var policy: String = ""
    var region: String = ""
    var signature: String = ""
    var expire : String = ""


    override fun toString(): String {
        // Prints every field except expire, including the secret and the security token, under the
        // label OSSParams.
        return "OSSParams(AccessKeyId='$AccessKeyId', AccessKeySecret='$AccessKeySecret', SecurityToken='$SecurityToken', bucket='$bucket', dir='$dir', host='$host', key='$key', policy='$policy', region='$region', signature='$signature')"
    }
}
