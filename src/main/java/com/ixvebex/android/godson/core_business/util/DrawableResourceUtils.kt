package com.ixvebex.android.godson.core_business.util

import android.content.ContentResolver
import android.content.res.Resources

class DrawableResourceUtils {
    companion object{
        /**
         * Reading this before init throws UninitializedPropertyAccessException.
         */
        private lateinit var resource: Resources

        fun init(resources: Resources){
            Companion.resource = resources
        }

        //id: 资源id
        fun getDrawableResourcePath(id: Int):String{
            return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    resource.getResourcePackageName(id) + '/' +
                    resource.getResourceTypeName(id) + '/' +
                    resource.getResourceEntryName(id)
        }
    }
}
