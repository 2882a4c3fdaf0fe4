/*
 * Base class for media items. Its identity strings start empty and its priority drives Image
 * ordering. crc64Code is excluded from LitePal columns, and id can be set only inside this class.
 */
package com.ixvebex.android.godson.model.data

import org.litepal.annotation.Column

open class Media (val serialNumber: String, var level: Int, var objectRef: Long) {

    @Column(ignore = true)
    var crc64Code: Long = 0

    var id: Int? = null

        private set

    var uuid: String

    var ixvebexId: String
    var key: String

    var priority: Long = 0

    init {
        key = ""
        ixvebexId = ""
        uuid = ""
    }


}
