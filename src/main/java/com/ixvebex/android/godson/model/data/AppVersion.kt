package com.ixvebex.android.godson.model.data

import java.util.ArrayList

/*
* functions of this file:
* json data from the update json url can be transformed to the object in this file
* */
class AppVersion {
    /**
     * The snake_case names match the JSON keys, so renaming a property stops it being filled.
     */
    var version = 0
    var current_version = 0
    var desc = ""
    var gray_version = 0
    var gray_version_name = ""
    var version_name = ""
    var gray_percentage = 0
    /**
     * Lists and the patch map start empty, so an absent JSON key leaves them non-null.
     */
    var gray_white: List<Int> = ArrayList()
    var gray_start = 0
    var gray_specified: List<Int> = ArrayList()
    var gray_desc = ""
    var unavailable_version: List<Int> = ArrayList()
    var patch: Map<String, Patch> = emptyMap()

    /**
     * version_name and gray_version_name are left out.
     */
    override fun toString(): String {
        return "AppVersion(version=$version, current_version=$current_version, desc='$desc', gray_version=$gray_version, gray_percentage=$gray_percentage, gray_white=$gray_white, gray_start=$gray_start, gray_specified=$gray_specified, gray_desc='$gray_desc', unavailableVersion=$unavailable_version, patch=$patch)"
    }


}
