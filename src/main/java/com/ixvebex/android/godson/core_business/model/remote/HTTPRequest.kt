/*
 * Wraps each remote endpoint of the app in a suspend method that returns a BaseResponse. Every
 * method builds a fresh RetrofitClient through the companion's createRetrofitClientForUrl, aimed
 * at either AppConfig.ossUrl or AppConfig.httpUrl and carrying the current stored token. It then
 * calls the matching endpoint inside the request block inherited from BaseRepository. The class
 * also overrides the base responseHandler hook, which posts a ResponseErrorEvent on the EventBus
 * and writes a log line saying whether the response code matched success.
 */
package com.ixvebex.android.godson.core_business.model.remote

import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.model.data.BaseResponse
import com.ixvebex.android.common_support.model.data.OSSParams
import com.ixvebex.android.common_support.model.remote.BaseRepository
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.AppVersion
import com.ixvebex.android.godson.model.data.Category
import com.ixvebex.android.godson.model.data.DeliverConfirmResult
import com.ixvebex.android.godson.model.data.DeliverRequirementDescription
import com.ixvebex.android.godson.model.data.DeliverRequirementSummarize
import com.ixvebex.android.godson.model.data.PreferenceSettings
import com.ixvebex.android.godson.model.data.ServerConfirmInfo
import com.ixvebex.android.godson.model.data.ServerImage
import com.ixvebex.android.godson.model.data.ServerRepeatInfo
import com.ixvebex.android.godson.model.data.Storage
import com.ixvebex.android.godson.model.data.Suitable
import com.ixvebex.android.godson.model.data.User
import com.ixvebex.android.godson.model.data.UserIdAndNick
import com.ixvebex.android.godson.model.event.ResponseErrorEvent
import com.ixvebex.android.godson.model.local.Token
import com.ixvebex.android.godson.model.remote.RetrofitClient
import org.greenrobot.eventbus.EventBus

/**
 * Holds no state of its own, so each call is independent and depends only on AppConfig and the
 * stored token at the moment of the call.
 */
class HTTPRequest : BaseRepository() {
    /**
     * These first calls use AppConfig.ossUrl as the base address, and all later calls use
     * AppConfig.httpUrl.
     */
    suspend fun getAppVersion(): BaseResponse<AppVersion> = request {
        createRetrofitClientForUrl(AppConfig.ossUrl).retrofit.getAppVersion()
    }

    suspend fun getNewAPPUrl(): BaseResponse<Map<String, String>> = request {
        createRetrofitClientForUrl(AppConfig.ossUrl).retrofit.getNewAPPUrl()
    }

    suspend fun getGrayAPPUrl(): BaseResponse<Map<String, String>> = request {
        createRetrofitClientForUrl(AppConfig.ossUrl).retrofit.getGrayAPPUrl()
    }

    /**
     * Unlike every other method here, passes false as the first argument to request; how that
     * changes the call is decided in BaseRepository.
     */
    suspend fun getSuitableList(): BaseResponse<Map<String, List<Suitable>>> = request(false) {
        createRetrofitClientForUrl(AppConfig.ossUrl).retrofit.getSuitableList()
    }

    suspend fun getCurrentLoginUser(): BaseResponse<UserIdAndNick> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.getCurrentLoginUser()
    }

    suspend fun getUserIdByToken(token: String): BaseResponse<UserIdAndNick> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.getUserIdByToken(token)
    }

    suspend fun loginByIxvebexAppSSOToken(ssoToken: String): BaseResponse<User> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.loginByIxvebexAppSSOToken(ssoToken)
    }

    suspend fun getOssParam(albumId: String, type: Int): BaseResponse<OSSParams> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.getOssParam(albumId, type)
    }

    /**
     * Long ids are turned into decimal strings before reaching the endpoint, so an albumId of 42
     * is sent as "42".
     */
    suspend fun getAlbumInfo(albumId: Long): BaseResponse<Album> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.getAlbumInfo(albumId.toString())
    }

    suspend fun getClassify(albumId: Long, sepIdN: Long): BaseResponse<Category> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.getClassify(albumId.toString(), sepIdN.toString())
    }

    suspend fun getAllCategories(albumId: Long): BaseResponse<List<Category>> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.getAllCategories(albumId.toString())
    }

    /**
     * albumId, sepIdN and info pass through unchanged, so callers must already supply them in the
     * form the endpoint expects; type stays an Int.
     */
    suspend fun confirmUpload(
        albumId: String,
        sepIdN: String,
        type: Int,
        info: String
    ): BaseResponse<List<ServerConfirmInfo>> =
        request {
            createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.confirmUpload(
                albumId,
                sepIdN,
                type,
                info
            )
        }

    /**
     * json is forwarded as-is, so serialising the deliveries is the caller's job.
     */
    suspend fun confirmDeliveries(
        albumId: String,
        json: String
    ): BaseResponse<List<DeliverConfirmResult>> =
        request {
            createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.confirmDeliveries(albumId, json)
        }

    suspend fun queryDeliverSummarize(
        albumIdN: Long,
        deliverType: Int
    ): BaseResponse<DeliverRequirementSummarize> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.queryDeliverSummarize(
            albumIdN.toString(),
            deliverType.toString()
        )
    }

    /**
     * All numeric arguments are stringified before the call, so pageNum 2 with pageSize 20 is sent
     * as "2" and "20", while deviceSerialNumber passes through unchanged.
     */
    suspend fun queryDeliverRequirement(
        albumIdN: Long,
        deviceSerialNumber: String,
        deliverType: Int,
        pageNum: Int,
        pageSize: Int
    ): BaseResponse<DeliverRequirementDescription> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.queryDeliverRequirement(
            albumIdN.toString(),
            deviceSerialNumber,
            deliverType.toString(),
            pageNum.toString(),
            pageSize.toString()
        )
    }

    /**
     * type goes through as an Int while the ids and json are strings, so they must already be
     * formatted by the caller.
     */
    suspend fun syncServerImageInfo(
        type: Int,
        albumIdN: String,
        sepIdN: String,
        json: String,
        serialNum: String
    ): BaseResponse<MutableMap<String, ServerImage>> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.syncServerImageInfo(
            type,
            albumIdN,
            sepIdN,
            json,
            serialNum
        )
    }

    suspend fun updateUploadData(albumIdN: Long, cameraInfoJson: String): BaseResponse<String> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.updateUploadData(albumIdN.toString(), cameraInfoJson)
    }

    /**
     * Forwards to the endpoint method named postfFeedback on the client, keeping the argument
     * order nick, pn, model, phone, comment.
     */
    suspend fun postFeedback(
        nick: String,
        pn: String,
        model: String,
        phone: String,
        comment: String
    ): BaseResponse<String> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.postfFeedback(
            nick,
            pn,
            model,
            phone,
            comment
        )
    }

    suspend fun getRepeated(albumIdN: String, fileNames: String): BaseResponse<List<ServerRepeatInfo>> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.getRepeated(albumIdN, fileNames)
    }

    suspend fun setPreferences(json: String): BaseResponse<String> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.setPreferences(json)
    }

    suspend fun getPreferences(): BaseResponse<PreferenceSettings> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.getPreferences()
    }

    suspend fun queryOwnerStorageState(albumId: Long): BaseResponse<Storage> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.queryOwnerStorageState(albumId.toString())
    }

    suspend fun verifyAndGetMobile(accessToken: String): BaseResponse<User> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.verifyAndGetMobile(accessToken)
    }

    /**
     * Always passes 0 as the first argument ahead of str, so callers cannot choose that value.
     */
    suspend fun sendAiEvaluation(str: String): BaseResponse<String> = request {
        createRetrofitClientForUrl(AppConfig.httpUrl).retrofit.sendAiEvaluation(0, str)
    }

    /**
     * Does not change the response and returns the same object, so its only effects are the event
     * post and the log line.
     */
    override fun <T> responseHandler(
        response: BaseResponse<T>,
        timeSpent: Long,
        requestLogString: String,
        logResponseDetail: Boolean
    ): BaseResponse<T> {
        // Any response carrying both a message and a code is broadcast to subscribers
        response.msg?.let { msg ->
            response.code?.let {
                EventBus.getDefault().post(ResponseErrorEvent(it, msg))
            }
        }
        // Reads the code once so the success check and the log message use the same value.
        val code = response.code
        // A missing code counts the same as a non-success code, so a response with no code is
        // always logged on the error branch.
        if (code == null || code != HttpResponseCode.SUCCESS.code) {
            GL.i(
                "BaseRepository",
                "\ud83c\udf0d -> \ud83d\udcf1 [\u274cINVALID_TOKEN(${timeSpent}ms)] $requestLogString error: $code, msg: ${response.msg}"
            )
        } else {
            val data = response.data
            // With logResponseDetail true, the whole data object is printed through toString;
            // otherwise only its simple class name is printed, so a List<Category> payload logs as
            // "type:ArrayList" or a similar runtime class name. Null data logs as "null" in both
            // cases.
            val dataString = if (logResponseDetail) {
                data?.toString() ?: "null"
            } else if (data != null) {
                "type:" + data.javaClass.simpleName
            } else {
                "null"
            }
            GL.i(
                "BaseRepository",
                "\ud83c\udf0d -> \ud83d\udcf1 [\u2705SUCCESS(${timeSpent}ms)] $requestLogString Data: $dataString"
            )
        }
        // The caller receives the exact response it passed in.
        return response
    }

    companion object {

        /**
         * Reads Token.getToken() on every call rather than caching a client, so after the stored
         * token changes, the next request is sent with the new value. A client built here is used
         * for one call and then dropped.
         */
        fun createRetrofitClientForUrl(url: String): RetrofitClient =
            RetrofitClient(
                baseUrl = url,
                token = Token.getToken()
            )
    }
}
