/*
 * Fixed key strings, each entry holding its literal key text.
 */
package com.ixvebex.android.godson.model.enums

enum class ExtraKeyEnum(val key: String) {
    ActId("actId"),
    AlbumId("albumId"),
    SepId("sepId"),
    Token("token"),
    SsoToken("ssoToken"),
    AppId("appId"),
    UpdateCode("updateCode")
}
