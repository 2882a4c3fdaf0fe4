/*
 * Groups a model's id and name with two phone lists.
 */
package com.ixvebex.android.godson.model.data

class Suitable {
    /**
     * id and model are read-only and start empty, while both lists are mutable and can be filled
     * after construction.
     */
    val id: String = ""

    val model: String = ""

    val phone: MutableList<String> = ArrayList()

    val popularPhone: MutableList<PopularPhone> = ArrayList()

    override fun toString(): String {
        return "Suitable(id='$id', model='$model', phone=$phone, popularPhone=$popularPhone)"
    }

}
