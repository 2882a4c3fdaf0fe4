package com.ixvebex.android.godson.model.event

/**
 * A server response that carried a message (HTTPRequest.responseHandler), handed to
 * ResponseErrorManager by GodSon.
 */
class ResponseErrorEvent(val errorCode: Int, val description: String)
