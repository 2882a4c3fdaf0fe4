/*
 * Keeps one WebSocket connection to a server address built from an album ID and a login token, and
 * passes the JSON messages it receives to an IWebSocketListener. The caller runs init first to set
 * the listener, then connect; connect stores the parameters and calls doConnectToServer.
 * doConnectToServer closes any older socket, signs the URL and opens a new socket through OkHttp.
 * The listener callbacks then set isConnect, start a heartbeat on a main-looper Handler and, after
 * a failure, schedule a Timer-based reconnect whose delay grows with reconnectTimes. The callbacks
 * compare each socket with mWebSocket so that events from a socket that has been replaced are
 * ignored.
 */
package com.ixvebex.android.common_support.service

import android.os.Handler
import android.os.Looper
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.WebSocketMessageType
import com.ixvebex.android.common_support.util.SignatureUtils
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.math.min
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.toHexString
import okio.ByteString
import org.json.JSONObject

class WebSocketClient(
    private val appVersion: Int
) {
    /**
     * Becomes true only when onOpen sees HTTP 101, and becomes false again on close or failure;
     * sendMessage refuses to send while it is false.
     */
    private var isConnect = false
    // 记录连接所需参数。
    private var listeningAlbumId: Long? = null // 监听图集的ID
    private var loginUserToken: String? = null // 登录成功返回的token
    /**
     * closeConnection clears this flag, and reconnect checks it, so no retries are scheduled after
     * a deliberate close.
     */
    private var enable = false // 是否允许保持连接
    private lateinit var webSocketListener: IWebSocketListener // 接收webSocket消息或处理结果
    /**
     * Every heartbeat post goes through this Handler, so removeCallbacksAndMessages(null) stops
     * the heartbeat loop.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper()) // 用于心跳的定时器
    private var mWebSocket: WebSocket? = null // 连接句柄
    /**
     * Grows by one each time a ReconnectTask runs and resets to 0 after a successful open; it
     * multiplies the retry delay.
     */
    private var reconnectTimes = 0 // 重连次数
    /**
     * Ensures at most one ReconnectTask is waiting at a time; the task clears it when it runs.
     */
    private var reconnecting = false // 是否正在重连
    /**
     * Only heartBeatRunnable updates this value; because it starts at 0, the first heartbeat run
     * always sends.
     */
    private var sendTime: Long = 0 // 上次发送心跳的时间

    /// 启动
    fun init(listener: IWebSocketListener){
        // Must be called before any socket callback fires, because webSocketListener is lateinit
        // and reading it unset throws.
        webSocketListener = listener
    }

    /// 连接WebSocket的接口
    /// 传入图集的ID以及登录成功的token
    fun connect(albumId: Long, token: String): Boolean {
        // Setting this before either branch means a connect after closeConnection can reconnect
        // again.
        enable = true
        // 当前ID为null，或当前ID、token与传入的ID、token不同时，更新登录参数并强制重连
        // 否则复用已有连接
        return if (listeningAlbumId == null || albumId != listeningAlbumId || token != loginUserToken) {
            listeningAlbumId = albumId
            loginUserToken = token
            // force=true closes the current socket even if it is open, so the new album ID or
            // token takes effect.
            doConnectToServer(true) // 有新连接被创建，此连接将关闭
        } else {
            // Returns true without a new socket if the current one is open; otherwise it opens a
            // fresh socket.
            doConnectToServer(false) // 复用旧的WebSocket连接实例
        }
    }

    /// 连接WebSocket
    private fun doConnectToServer(force: Boolean): Boolean {
        // 为了节省资源，如果已连接，则不再连接。
        // 开始连接后如果参数发生变化会强制重连。此处无需二次判断。
        if (!force && mWebSocket != null && isConnect) {
            GL.i(TAG, "✉️ WS ${getLogString(mWebSocket)} 已连接，无须再次连接！")
            return true
        } else if (mWebSocket != null) {
            // 连接已建立或正在建立，先关闭旧连接
            closeConnection(reason = "Reconnect with different albumId or userToken later.")
            // closeConnection cleared enable, so it is set again here; otherwise a failure of the
            // new socket would not schedule a reconnect.
            enable = true
            isConnect = false
            // Drops the old socket's pending heartbeat so that two loops do not run at once.
            mHandler.removeCallbacksAndMessages(null)
        }
        //初始化OkhttpClient
        val okHttpClient = OkHttpClient.Builder()
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build()

        val webSocketUrl = getWebSocketUrl()

        // A null URL means the token or album ID is missing; at that point the old socket may
        // already be closed and no new one is opened.
        if (webSocketUrl == null) {
            GL.e(TAG, "✉️ WS 参数未正确设置，无法链接到服务器, albumId:$listeningAlbumId, token:${if (loginUserToken == null) "null" else "***"}")
            return false
        }

        val request = Request.Builder()
            .url(webSocketUrl) //ws后面的一串参数为Album_id
            .build()
        // mWebSocket holds the new socket from here on, while isConnect stays false until onOpen.
        synchronized(this) {
            // newWebSocket returns at once and connects in the background; callbacks get this same
            // handle, which they compare with mWebSocket.
            mWebSocket = okHttpClient.newWebSocket(request, createListener()) // 返回的WebSocket赋给mWebSocket，连接打开前也可关闭
        }
        // true means a connection attempt has started, not that the socket is open.
        return true
    }

    /// 重连
    private fun reconnect() {
        if (!enable) {
            GL.i(TAG, "✉️ WS ${getLogString(mWebSocket)} reconnect() cancelled (enable:$enable) ")
            return
        }
        synchronized(this) {
            if (reconnecting) {
                return
            }
            // 按重连次数延迟重连，最长不超过MAX_RETRY_DELAY
            reconnecting = true
            // The task runs on a Timer thread. Delay = min(16000 × reconnectTimes, 160000) ms, so
            // 0 retries gives 0 ms, 3 gives 48000 ms, and 10 or more gives 160000 ms.
            Timer().schedule(
                ReconnectTask(this),
                min(RETRY_DELAY_UNIT * reconnectTimes, MAX_RETRY_DELAY)
            )
        }
    }

    /// 内部WebSocket连接串
    private fun getWebSocketUrl(): String? {
        // Either value missing makes the function return null, and doConnectToServer then reports
        // false.
        val userToken = this.loginUserToken ?: return null
        val albumId = this.listeningAlbumId ?: return null
        val params = LinkedHashMap<String, String>()
        // URL form is base + path + signature string + "-" + albumId; the signature is computed
        // from the path, an empty parameter map, the token and appVersion.
        return ("${AppConfig.websocketUrl}/rest/v4/cloud/websocket" +
                SignatureUtils.getSignstureStr("rest/v4/cloud/websocket", params, userToken, appVersion) +
                "-" + albumId)
    }

    companion object {
        var appVersion: Int = 0
        private var mInstance: WebSocketClient? = null

        /**
         * Double-checked lazy creation. The companion appVersion is read only when the instance is
         * first built, so it must be set before the first call.
         */
        fun getInstance(): WebSocketClient{
            val instance = mInstance
            return if (instance == null) {
                synchronized(this){
                    if (mInstance == null) {
                        mInstance = WebSocketClient(appVersion)
                    }
                    mInstance!!
                }
            } else instance
        }
        /**
         * Closes the socket and drops the singleton; the next getInstance builds a new client.
         */
        @Synchronized
        fun release() {
            val instance = mInstance
            if (instance != null){
                instance.closeConnection(reason = "App terminated.")
                mInstance = null
            }
        }

        private const val TAG = "WebSocketClient"
        const val SUCCESS = "success"
        const val FAIL = "fail"
        const val TIME_OUT = 60L // 超时时间 单位:秒
        private const val RETRY_DELAY_UNIT: Long = 8000 * 2 // 重连时间单位 单位:毫秒
        private const val MAX_RETRY_DELAY: Long = 160000 // 最大重连延迟 单位:毫秒
        private const val HEART_BEAT_INTERVAL: Long = 50000 // 心跳间隔 单位:毫秒
        /**
         * onMessage discards this reply before any JSON parsing.
         */
        private const val HEART_BEAT_MESSAGE_TEXT = "1" // 服务器返回的心跳Message
        private const val typeKey = "type"
        private const val traceKey = "traceId"
        private const val dataKey = "data"
    }

    /// 发送消息
    fun sendMessage(text: String): Boolean {
        // onOpen sets isConnect just before its first heartbeat send, so that send can pass this
        // check.
        if (mWebSocket == null || !isConnect) {
            // 连接状态以回调为准
            return false
        }
        GL.d(TAG, "✉️ WS ${getLogString(mWebSocket)} sendMessage() 发送信息")
        // Returns OkHttp's result, which only says whether the frame was queued.
        return mWebSocket?.send(text) ?: false
    }

    enum class WebSocketCloseCode constructor(val code: Int) {
        WORK_DONE(1000)
    }

    /// 关闭连接
    /// code: 关闭连接的代码，默认为1000，正常关闭。
    fun closeConnection(code: Int = WebSocketCloseCode.WORK_DONE.code, reason: String? = null) {
        // Cleared before closing so that reconnect does nothing after this call; mWebSocket and
        // isConnect are reset later by onClosing or onClosed.
        enable = false
        GL.i(TAG, "✉️ WS ${getLogString(mWebSocket)} closeConnection() 连接关闭")
        try {
            // OkHttp's close throws for an invalid code or an overlong reason; in that case the
            // socket is cancelled instead.
            mWebSocket?.close(code, reason)
        } catch (e: Exception) {
            mWebSocket?.cancel()
        }
    }

    /// 格式化连接句柄的hashcode【十六进制】，供日志使用
    private fun getLogString(webSocket: WebSocket?): String {
        val tag = if (webSocket != null)
            "WebSocket@${webSocket.hashCode().toHexString()}" else null
        return tag ?: "WebSocket@null"
    }

    /// 创建WebSocket连接回调
    private fun createListener(): WebSocketListener {

        return object : WebSocketListener() {
            // 连接成功
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // 已被替换的连接不再处理
                if (synchronized(this@WebSocketClient) { webSocket !== mWebSocket }) return
                // 101 is the Switching Protocols status of a successful WebSocket upgrade.
                isConnect = response.code == 101
                if (!isConnect) {
                    GL.i(TAG, "✉️ WS ${getLogString(webSocket)} listener.onOpen() 连接故障，响应(${response.code}):$response")
                    reconnect()

                } else {
                    GL.i(TAG, "✉️ WS ${getLogString(webSocket)} listener.onOpen() 连接成功")
                    reconnectTimes = 0
                    webSocketListener.onConnectSuccess()
                    // 启动心跳！！！
                    if (sendMessage("")) {
                        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_INTERVAL)
                    }
                }
            }

            // 消息回调
            override fun onMessage(webSocket: WebSocket, text: String) {
                // 心跳包的返回 "1"
                if (text == HEART_BEAT_MESSAGE_TEXT) {
                    GL.v(TAG, "✉️ WS heart beat received.")
                    return
                } else {
                    GL.d(TAG, "✉️ WS ${getLogString(webSocket)} listener.onMessage(text) 收到消息：$text")
                }
                try {
                    // Expects {"type": ..., "data": {...}}; a missing key or malformed text throws
                    // JSONException, which the catch below handles.
                    val data = JSONObject(text)
                    val dataType: String = data.getString(typeKey)
                    val dataContent: JSONObject = data.getJSONObject(dataKey)
                    when {
                        // 控制消息
                        dataType == WebSocketMessageType.TAG_CONTROL.toString() -> {
                            // 单独响应控制消息
                            val traceId = dataContent.getString(traceKey)
                            GL.d(TAG, "✉️ WS ${getLogString(webSocket)} response for a TAG_CONTROL $traceId")
                            // The traceId is echoed back as plain text before the listener is
                            // notified.
                            sendMessage(traceId) // 回复TraceId
                            webSocketListener.onControlMessage(traceId, dataContent)
                        }
                        // 相册更新信息
                        dataType == WebSocketMessageType.TAG_PHOTO.toString() -> {
                            // 单独响应图集更新消息
                            webSocketListener.onPhotoStatusChangeMessage(dataContent)
                        }
                        else -> {
                            // 收到了无法解析的消息
                            GL.w(TAG, "✉️  WS ${getLogString(webSocket)} Unknown type of web socket message:$dataType")
                        }
                    }
                } catch (e: Exception) {
                    // A message that cannot be parsed is only logged; the connection stays open.
                    GL.e(TAG, "✉️ WS ${getLogString(webSocket)} onMessage.exception", e)
                }
            }

            // 收到无法解析的数据
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                // Binary frames are not processed; they are logged as base64.
                val message = bytes.base64()
                GL.w(TAG, "✉️ WS ${getLogString(webSocket)} listener.onMessage(bytes) 收到无法解析的消息：$message")
            }

            // 即将关闭
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                if (webSocket !== mWebSocket) return
                // 边界情况 onClosing回调后，可能收不到 onClosed回调。这里删除全部定时任务。
                mWebSocket = null
                isConnect = false
                mHandler.removeCallbacksAndMessages(null)
                webSocketListener.onClose()
                GL.i(TAG, "✉️ WS ${getLogString(webSocket)} listener.onClosing() 连接即将关闭：$reason")
            }

            // 已关闭连接
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // Runs only when onClosing was not delivered for this socket.
                if (webSocket !== mWebSocket) return
                // 删除全部定时任务。
                mWebSocket = null
                isConnect = false
                mHandler.removeCallbacksAndMessages(null)
                webSocketListener.onClose()
                GL.i(TAG, "✉️ WS ${getLogString(webSocket)} listener.onClosed() 连接已关闭：$reason")
            }

            // 连接失败
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (response != null) {
                    GL.e(TAG, "✉️ WS ${getLogString(webSocket)} listener.onFailure() 连接失败 + ${response.message}", t)
                } else {
                    GL.e(TAG, "✉️ WS ${getLogString(webSocket)} listener.onFailure() 连接失败异常原因：${t.message}")
                }
                isConnect = false
                mHandler.removeCallbacksAndMessages(null) // 边界情况，可能收不到onClose回调
                webSocketListener.onConnectFailed()
                // Schedules a retry only if enable is still set and no retry is already waiting.
                reconnect()
            }
        }
    }

    /**
     * Runs on the main looper and posts itself again every 50 s until the Handler's callbacks are
     * removed on close, failure or reconnect.
     */
    private val heartBeatRunnable = object : Runnable {
        override fun run() {
            val interval = System.currentTimeMillis() - sendTime
            // If the loop runs sooner than 50 s after the last send (for example, when it was
            // posted twice), this run skips sending.
            if (interval >= HEART_BEAT_INTERVAL) {
                sendTime = System.currentTimeMillis()
                val result = sendMessage("")
                GL.v(TAG, "✉️ WS ${getLogString(mWebSocket)} 心跳发送: ${if (result) "成功" else "失败"}")
            } else {
                // 距上次心跳不足间隔时间，不发送心跳包
                GL.v(TAG, "✉️ WS ${getLogString(mWebSocket)} 未发送心跳. 延迟${HEART_BEAT_INTERVAL}ms")
            }

            // Posts itself again even when the send failed, for example while the socket is not
            // connected.
            mHandler.postDelayed(this, HEART_BEAT_INTERVAL)
        }
    }

    /// 重连任务
    private class ReconnectTask constructor(private val client: WebSocketClient) : TimerTask() {
        override fun run() {
            // Cleared before connecting so that a failure of the new attempt can schedule another
            // retry.
            client.reconnecting = false
            // The counter wraps once it passes 100000: 100001 becomes 1, while for example 4
            // becomes 5.
            client.reconnectTimes =
                (if (client.reconnectTimes > 100000) 0 else client.reconnectTimes) + 1
            GL.i(
                TAG,
                "✉️ WS ${client.getLogString(client.mWebSocket)} ReconnectTimes = ${client.reconnectTimes}"
            )
            // force=true closes any existing socket and opens a new one; doConnectToServer sets
            // enable again after that close.
            client.doConnectToServer(true) // 重试，且不复用连接实例
        }
    }

}
