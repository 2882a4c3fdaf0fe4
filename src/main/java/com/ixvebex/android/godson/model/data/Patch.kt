/*
 * Mutable pair of a patch string and an integer id, defaulting to empty and zero.
 */
package com.ixvebex.android.godson.model.data

class Patch {
    var minimun_patch = ""
    var patch_id = 0

    override fun toString(): String {
        return "Patch(minimun_patch='$minimun_patch', patch_id='$patch_id')"
    }
}
