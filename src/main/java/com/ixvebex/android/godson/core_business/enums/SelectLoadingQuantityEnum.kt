/*
 * Lists the loading-amount choices, each with an id, a localized label, an item count and a flag
 * for the custom option. The labels are read from application resources when the enum class first
 * loads.
 */
package com.ixvebex.android.godson.core_business.enums

import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.godson.core_business.R

enum class SelectLoadingQuantityEnum(val id:Int, val str:String, val quantity:Int, val custom: Boolean=false) {
    SELECT_50(0, AppContextUtil.applicationContext.resources.getString(R.string.synchronization_50), 50),
    SELECT_100(1, AppContextUtil.applicationContext.resources.getString(R.string.synchronization_100), 100),
    SELECT_200(2, AppContextUtil.applicationContext.resources.getString(R.string.synchronization_200), 200),
    /**
     * SELECT_ALL, SELECT_NEW and SELECT_CUSTOM carry quantity 0 instead of a fixed count.
     */
    SELECT_ALL(3, AppContextUtil.applicationContext.resources.getString(R.string.synchronization_all), 0),
    SELECT_NEW(4, AppContextUtil.applicationContext.resources.getString(R.string.synchronization_new), 0),
    SELECT_CUSTOM(5, AppContextUtil.applicationContext.resources.getString(R.string.custom), 0, true);

    companion object{

        /**
         * Scans the values in order. An id with no match, such as 9, returns SELECT_100.
         */
        fun getEnumById(id: Int) : SelectLoadingQuantityEnum {
            val values = values()
            for (item in values) {
                if(id == item.id){
                    return item
                }
            }

            return SELECT_100
        }
    }
}
