/*
 * Immutable record of a storage slot's position, display name and id.
 */
package com.ixvebex.android.godson.model.data

class StorageCardSlot(val index: Int, val storageName: String, val storageId: Int) {

    override fun toString(): String {
        return "StorageCardSlot(index=$index, storageName='$storageName', storageId=$storageId)"
    }


}
