/*
 * Two AI retouch states, each with an Int code: 1 and 2.
 */
package com.ixvebex.android.godson.model.enums

enum class AiRetouchState(val value: Int) {
    AI_RETOUCHING(1),
    AI_RETOUCH_END(2)
}
