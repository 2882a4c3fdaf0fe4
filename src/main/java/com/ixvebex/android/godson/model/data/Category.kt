package com.ixvebex.android.godson.model.data

/**
 * @param idN {String, ID number}
 * @param name {String, 相片分类}
 */
class Category(var idN: String, var name: String) {
    /**
     * No-arg constructor that leaves both idN and name as empty strings.
     */
    constructor() : this("", "")

    override fun toString(): String {
        return "Category(idN='$idN', name='$name')"
    }


}
