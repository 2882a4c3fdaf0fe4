/*
 * Callbacks for connection success, failure and close, plus JSON photo-status and trace-tagged
 * control messages.
 */
package com.ixvebex.android.common_support.service

import org.json.JSONObject

interface IWebSocketListener {
    fun onPhotoStatusChangeMessage(data: JSONObject)
    fun onConnectSuccess()
    fun onConnectFailed()
    fun onClose()
    fun onControlMessage(traceId: String, data: JSONObject)
}
