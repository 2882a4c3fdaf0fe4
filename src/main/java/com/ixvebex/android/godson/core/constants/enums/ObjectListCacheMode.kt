/*
 * Two caching modes for object lists, a strict one and a normal one.
 */
package com.ixvebex.android.godson.core.constants.enums

enum class ObjectListCacheMode {

    /**
     * 严格
     */
    STRICTLY,

    /**
     * 普通
     */
    NORMAL
}
