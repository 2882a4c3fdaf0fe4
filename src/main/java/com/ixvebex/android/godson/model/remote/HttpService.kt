/*
 * Declares the app's HTTP endpoints as Retrofit suspend functions, each returning its payload
 * wrapped in BaseResponse. GET calls put their arguments in the query string, while the
 * @FormUrlEncoded POSTs send form fields. Structured data such as photo batches, settings or
 * delivery lists travels as pre-serialized strings in fields like json, info, cameraInfoJson and
 * giveJson, so callers must encode it first. Retrofit builds the implementation from these
 * annotations, so the path, Query and Field names must match what the server expects.
 */
package com.ixvebex.android.godson.model.remote

import com.ixvebex.android.common_support.model.data.BaseResponse
import com.ixvebex.android.common_support.model.data.OSSParams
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
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface HttpService {
    /**
     * albumParam travels as query key a, the same key the other album and category lookups use.
     */
    @GET("/rest/v4/cloud/album/info")
    suspend fun getAlbumInfo(
        @Query("a") albumParam: String
    ): BaseResponse<Album>

    /**
     * Same query key as getAlbumInfo on a different path, and the response is also decoded as
     * Album.
     */
    @GET("/rest/v4/cloud/auth/type")
    suspend fun getAuthInfo(
        @Query("a") albumParam: String
    ): BaseResponse<Album>

    /**
     * Fetches one category: the album goes in a, the category parameter in s.
     */
    @GET("/rest/v4/cloud/sep/info")
    suspend fun getClassify(
        @Query("a") albumParam: String,
        @Query("s") sepParam: String
    ): BaseResponse<Category>

    /**
     * Returns all categories of an album as a list.
     */
    @GET("/rest/v4/snaphoto/seperates")
    suspend fun getAllCategories(
        @Query("a") albumParam: String
    ): BaseResponse<List<Category>>

    /**
     * t is an integer type code that selects which upload parameters come back.
     */
    @GET("/rest/v4/cloud/photo/upload/auth")
    suspend fun getOssParam(
        @Query("a") albumParam: String,
        @Query("t") type: Int
    ): BaseResponse<OSSParams>

    /**
     * fileNames is a single string, so several names must be joined or serialized by the caller;
     * the reply is a list of ServerRepeatInfo.
     */
    @FormUrlEncoded
    @POST("/rest/v4/cloud/photo/check/snaphoto/repeated")
    suspend fun getRepeated(
        @Field("albumIdN") albumIdN: String,
        @Field("fileNames") fileNames: String
    ): BaseResponse<List<ServerRepeatInfo>>

    /**
     * Exchanges an access token for a User record.
     */
    @FormUrlEncoded
    @POST("/rest/v4/snaphoto/verifyAndGetMobile")
    suspend fun verifyAndGetMobile(
        @Field("accessToken") accessToken: String
    ): BaseResponse<User>

    //APk文件服务器
    @GET("/snaphoto/apk.json")
    suspend fun getNewAPPUrl(
        @Query("t") type: String = System.currentTimeMillis().toString()
    ): BaseResponse<Map<String, String>>

    /**
     * Like the other static .json fetches, t defaults to the current epoch milliseconds; Kotlin
     * evaluates that default on each call, so every request URL differs.
     */
    @GET("/snaphoto/grayApk.json")
    suspend fun getGrayAPPUrl(
        @Query("t") type: String = System.currentTimeMillis().toString()
    ): BaseResponse<Map<String, String>>

    /**
     * The reply maps each key to its list of Suitable entries.
     */
    @GET("/snaphoto/adaptation.json")
    suspend fun getSuitableList(
        @Query("t") type: String = System.currentTimeMillis().toString()
    ): BaseResponse<Map<String, List<Suitable>>>

    @GET("/snaphoto/version.json")
    suspend fun getAppVersion(
        @Query("t") type: String = System.currentTimeMillis().toString()
    ): BaseResponse<AppVersion>

    /**
     * json carries the batch to confirm as one serialized string, together with the album and
     * category ids.
     */
    @FormUrlEncoded
    @POST("/rest/v4/cloud/photo/uploadConfirm")
    suspend fun sendToAlbum(
        @Field("albumIdN") albumIdN: String,
        @Field("sepIdN") sepIdN: String,
        @Field("json") json: String
    ): BaseResponse<List<ServerConfirmInfo>>

    @GET("/rest/v4/snaphoto/user/info")
    suspend fun getCurrentLoginUser(): BaseResponse<UserIdAndNick>

    /**
     * Trades an SSO token for a User, the type that Token.login stores and whose ssoToken
     * Token.getToken reads back.
     */
    @FormUrlEncoded
    @POST("/rest/v4/cloud/login/snaphoto/sso/getTargetToken")
    suspend fun loginByIxvebexAppSSOToken(
        @Field("ssoToken") ssoToken: String
    ): BaseResponse<User>

    /**
     * Resolves an SSO token to only a UserIdAndNick, not a full User.
     */
    @FormUrlEncoded
    @POST("/rest/v4/cloud/login/querySsoTokenInfo")
    suspend fun getUserIdByToken(
        @Field("ssoToken") token: String
    ): BaseResponse<UserIdAndNick>

    //设置
    @FormUrlEncoded
    @POST("/rest/v4/cloud/user/queryOwnerStorageState")
    suspend fun queryOwnerStorageState(
        @Field("albumIdN") albumIdN: String
    ): BaseResponse<Storage>

    //设置引导接口 snaphoto/adapt/info
    @GET("/rest/v4/snaphoto/adapt/info")
    suspend fun getFeedbackSwitch(): BaseResponse<Map<String, Int>>

    //反馈
    @FormUrlEncoded
    @POST("/rest/v4/snaphoto/godsonFeedback")
    suspend fun postfFeedback(
        @Field("nick") nick: String,
        @Field("telNumber") pn: String,
        @Field("modelName") model: String,
        @Field("phoneName") phone: String,
        @Field("comment") comment: String
    ): BaseResponse<String>

    /**
     * type is an integer code; comment is free text sent as a form field.
     */
    @FormUrlEncoded
    @POST("/rest/v4/snaphoto/addEvaluation")
    suspend fun sendAiEvaluation(
        @Field("type") type: Int, @Field("comment") comment: String
    ): BaseResponse<String>

    //c端设置接口
    @GET("/rest/v4/snaphoto/user/setting")
    suspend fun getPreferences(): BaseResponse<PreferenceSettings>

    /**
     * All settings go up as one JSON string; getPreferences reads them back as PreferenceSettings.
     */
    @FormUrlEncoded
    @POST("/rest/v4/snaphoto/user/set")
    suspend fun setPreferences(
        @Field("json") json: String
    ): BaseResponse<String>

    //SD卡接口
    //查询服务端信息
    @FormUrlEncoded
    @POST("/rest/v4/cloud/photo/queryGodsonServerFile")
    suspend fun syncServerImageInfo(
        @Field("type") type: Int,
        @Field("albumIdN") albumIdN: String,
        @Field("sepIdN") sepIdN: String,
        @Field("json") json: String,
        @Field("serialNum") serialNum: String
    ): BaseResponse<MutableMap<String, ServerImage>>

    //确认上传
    @FormUrlEncoded
    @POST("/rest/v4/cloud/confirmGodsonUpload")
    suspend fun confirmUpload(
        @Field("albumIdN") albumIdN: String,
        @Field("sepIdN") sepIdN: String,
        @Field("type") type: Int,
        @Field("info") info: String
    ): BaseResponse<List<ServerConfirmInfo>>

    // 更新服务器设备缓存数据
    @FormUrlEncoded
    @POST("/rest/v4/snaphoto/connectGodSonDevice")
    suspend fun updateUploadData(
        @Field("albumIdN") albumIdN: String, @Field("cameraInfoJson") cameraInfoJson: String
    ): BaseResponse<String>

    /**
     * Paged query: pageNum, pageSize and the device serial number are sent as strings, and
     * deliverType goes out under the field name giveType.
     */
    @FormUrlEncoded
    @POST("/rest/v4/cloud/photo/queryUnGivePhoto")
    suspend fun queryDeliverRequirement(
        @Field("albumIdN") albumIdN: String,
        @Field("deviceSerialNumber") deviceSerialNumber: String,
        @Field("giveType") deliverType: String,
        @Field("pageNum") pageNum: String,
        @Field("pageSize") pageSize: String
    ): BaseResponse<DeliverRequirementDescription>

    /**
     * Takes the same album and giveType pair as queryDeliverRequirement, but returns a single
     * summary instead of a page.
     */
    @FormUrlEncoded
    @POST("/rest/v4/cloud/photo/queryGivePhotoInfo")
    suspend fun queryDeliverSummarize(
        @Field("albumIdN") albumIdN: String,
        @Field("giveType") deliverType: String
    ): BaseResponse<DeliverRequirementSummarize>

    /**
     * giveJson carries the deliveries to confirm as a serialized string; the reply is a list of
     * DeliverConfirmResult.
     */
    @FormUrlEncoded
    @POST("/rest/v4/cloud/photo/confirmGivePhotoUpload")
    suspend fun confirmDeliveries(
        @Field("albumIdN") albumIdN: String,
        @Field("giveJson") giveJson: String
    ): BaseResponse<List<DeliverConfirmResult>>
}
