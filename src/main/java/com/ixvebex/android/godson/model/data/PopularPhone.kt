/*
 * Holds a score and a name as read-only strings that start empty.
 */
package com.ixvebex.android.godson.model.data

class PopularPhone {
    val score: String = ""
    val name: String = ""
}
