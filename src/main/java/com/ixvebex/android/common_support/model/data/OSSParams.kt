/*
 * Holds object storage upload parameters: the target path and bucket, its domain and endpoint, an
 * optional accelerated domain and endpoint, and temporary STS credentials with their expiry. Every
 * field starts empty or null, so a freshly created instance fails isValid until a caller fills it
 * in.
 */
package com.ixvebex.android.common_support.model.data

class OSSParams {
    // ========== Common ==========
    var key: String = ""    // 相对路径  Path
    var bucket: String = ""

    var bucketDomain: String = ""
    var bucketEndpoint: String = ""

    var accAvailable: String = ""
    var accDomain: String? = null  // 阿里加速图片域名
    var accEndpoint: String? = null // 阿里加速EndPoint

    // ========== STS ==========
    var accessKeyId: String = ""

    var accessKeySecret: String = ""

    var securityToken: String = ""

    var expireTime: String = ""

    /**
     * True only when every non-nullable field is non-blank; accDomain and accEndpoint are never
     * checked and may stay null, and expireTime is checked only for presence, not parsed or
     * compared with the clock.
     */
    fun isValid(): Boolean {
        return key.isNotBlank() &&
                bucket.isNotBlank() &&
                bucketDomain.isNotBlank() &&
                bucketEndpoint.isNotBlank() &&
                accAvailable.isNotBlank() &&
                accessKeyId.isNotBlank() &&
                accessKeySecret.isNotBlank() &&
                securityToken.isNotBlank() &&
                expireTime.isNotBlank()
    }

    override fun toString(): String {
        return "OSSParams(" +
                "key='$key', " +
                "bucket='$bucket', " +
                "bucketDomain='$bucketDomain', " +
                "bucketEndpoint='$bucketEndpoint', " +
                "accAvailable='$accAvailable', " +
                "accDomain='$accDomain', " +
                "accEndpoint='$accEndpoint', " +
                "accessKeyId='$accessKeyId', " +
                "accessKeySecret='$accessKeySecret', " +
                "securityToken='$securityToken', " +
                "expireTime='$expireTime'" +
                ")"
    }
}
