/*
 * Holds a camera-compatibility catalogue, fetched over HTTP, as LiveData and runs local
 * case-insensitive substring searches over it. The catalogue is a map keyed by type.
 * getSuitableList must finish first, because both searches read suitableList.value and publish an
 * empty list while it is unset. searchCamera filters the Suitable entries by model, and
 * searchPhone filters the popular phones of entries with a matching model.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.model.data.PopularPhone
import com.ixvebex.android.godson.model.data.Suitable
import java.util.Locale
import kotlinx.coroutines.async

class SuitableViewModel(application: Application): BaseViewModel(application) {

    //region Properties

    companion object {
        val TAG = "SuitableViewModel"
    }

    private val repository = HTTPRequest()

    val searchResultCameraList = MutableLiveData<MutableList<Suitable>>()
    val searchResultActivityPhoneList = MutableLiveData<MutableList<PopularPhone>>()
    val suitableList = MutableLiveData<Map<String, List<Suitable>>>()

    //endregion

    //region Public Methods

    fun getSuitableList() {
        val request = HTTPRequest()
        launchCoroutine(block = {

            val baseResponse = async {
                request.getSuitableList()
            }.await()

            if (baseResponse.code == 0) {
                baseResponse.data?.let {
                    suitableList.value = it
                }
            }
        })
    }

    fun searchCamera(type: String, content: String){
        // An unknown type or an unloaded catalogue gives null, which leaves result empty.
        val list = suitableList.value?.get(type)
        // The list is filled before it is set, so observers are notified once with the complete
        // results.
        val result = ArrayList<Suitable>()
        list?.let {
            for (i in it.indices) {
                // indexOf > -1 is a substring test with both sides lowered using Locale.ROOT. So
                // "mk" matches "MK3", and empty content matches every model.
                if (it[i].model.lowercase(Locale.ROOT).indexOf(content.lowercase(Locale.ROOT)) > -1) {
                    result.add(it[i])
                }
            }
        }
        searchResultCameraList.value = result
    }

    fun searchPhone(type: String, model: String, content: String){
        val list = suitableList.value?.get(type)
        val result = ArrayList<PopularPhone>()
        list?.let {
            for (i in it.indices) {
                // The model must match exactly, including case, before its phones are filtered by
                // name. Duplicate model entries add their phones twice.
                if (it[i].model == model) {
                    for (j in it[i].popularPhone.indices) {
                        if (it[i].popularPhone[j].name.lowercase(Locale.ROOT).indexOf(content.lowercase(Locale.ROOT)) > -1) {
                            result.add(it[i].popularPhone[j])
                        }
                    }
                }
            }
        }
        searchResultActivityPhoneList.value = result
    }


    //endregion

}
