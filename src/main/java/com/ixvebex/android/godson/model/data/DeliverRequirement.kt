package com.ixvebex.android.godson.model.data

// Short field names as they come in the serialized data
class DeliverRequirement(
    val a: Long,
    val k: String
) {
    /**
     * Read-only aliases. a and k remain the actual stored fields.
     */
    val ixvebexId: Long
        get() = a

    val imageKey: String
        get() = k
}
