/*
 * Names the two apps the shared support code can be built for.
 */
package com.ixvebex.android.common_support.enums

enum class App {
    Godson,
    Piufoto
}
