/*
 * Builds a Retrofit proxy of HttpService for one base URL, with Gson parsing and an OkHttp client
 * that HttpClient supplies for the given token. The proxy is created lazily on first access, so
 * reassigning httpClient before then changes which client it uses, but later assignments do not.
 */
package com.ixvebex.android.godson.model.remote

import com.ixvebex.android.common_support.service.HttpClient
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient(/**终端网络接口仓库 */
    baseUrl: String,
    /**终端的json web token */
    token: String) {
    /** Retrofit实体 */
    val retrofit: HttpService by lazy {
        val retrofit = Retrofit.Builder() //指定Retrofit的BaseUrl
            .baseUrl(baseUrl) //设置数据解析器 添加Gson支持
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create()) //构建Retrofit对象
            .build() //生成APIService的代理对象
        retrofit.create(HttpService::class.java)
    }

    /** Http 客户端 */
    internal var httpClient: OkHttpClient = HttpClient.getOkHttpClient(token)

}
