/*
 * Session-scoped events that GodsonFtpServer implements and hands to its ftplet. File events carry
 * the session id, so the server can pair each start with its finish by path.
 */
package com.ixvebex.android.godson.core.ftp

import java.util.UUID

interface UploadFileWatcherListener {

    /**
     * 客户端连接
     */
    fun onClientConnected(sessionId: UUID, clientHostName: String?)

    /**
     * 客户端断连
     */
    fun onClientDisConnected(sessionId: UUID, clientHostName: String?)

    /**
     * 接收开始
     */
    fun onStartReceivingFile(sessionId: UUID, path: String, filename: String)

    /**
     * 接收完毕回调
     */
    fun onFileReceived(sessionId: UUID, path: String, filename: String)

}
