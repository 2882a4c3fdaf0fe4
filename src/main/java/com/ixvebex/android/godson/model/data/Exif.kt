/*
 * Mutable set of nullable image metadata that round-trips through JSON with Gson, each property
 * mapped by its field name.
 */
package com.ixvebex.android.godson.model.data

import com.google.gson.Gson

open class Exif {
    var model: String? = null
    var lat: String? = null
    var lon: String? = null
    var rotate: Int? = null
    var fnumber: String? = null
    var exposure: String? = null
    var focal: String? = null
    var iso: String? = null
    var width: Int? = null
    var height: Int? = null
    var alt: String? = null
    var timestamp: String? = null
    var icc: String? = null

    override fun toString(): String {
        // Leaves out width, height, alt and icc, so it does not show every field.
        return "Exif(model='$model', lat=" + lat + ", lon=" + lon + ", rotate='" + rotate + "', fnumber='" + fnumber + "', exposure='" + exposure + "', focal='" + focal + "', iso='" + iso + "', timestamp=" + timestamp + ")"
    }

    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {
        fun parseFromJson(json: String): Exif {
            // Builds a new Gson on each call, and the result is always a plain Exif whose fields
            // absent from the JSON stay null.
            return Gson().fromJson<Exif>(json, Exif::class.java)
        }
    }
}
