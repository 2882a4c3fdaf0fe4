/*
 * Callbacks that GodsonFtpServer raises to its owner: detected server addresses, client connect
 * and disconnect per session, the start and finish of each upload, and transport errors. The start
 * and finish calls for one upload carry the same objectRef.
 */
package com.ixvebex.android.godson.core.ftp

import java.util.UUID

interface GodsonFtpServerListener {

    /**
     * 检测到新的服务器IP地址
     */
    fun onServerAddressDetected(addressList: List<FtpServerAddress>)

    /**
     * 开始接收文件
     *
     * @param  objectRef     注意由于FTP方式没有trackId，此处生成一个锚点objectRef暂时代表文件
     */
    fun onStartReceivingFile(objectRef: Long, path: String, filename: String)

    /**
     * 文件接收完毕
     *
     * @param  objectRef     注意由于FTP方式没有trackId，这里锚点objectRef则代表文件
     */
    fun onFileReceived(objectRef: Long, path: String, filename: String)

    /**
     * FTP传输错误回调
     */
    fun onFtpTransportError(error: GodsonFtpError)

    /**
     * 客户端连接
     */
    fun onClientConnected(sessionId: UUID, clientHostName: String?)

    /**
     * 客户端断连
     */
    fun onClientDisconnected(sessionId: UUID, clientHostName: String?)
    
}
