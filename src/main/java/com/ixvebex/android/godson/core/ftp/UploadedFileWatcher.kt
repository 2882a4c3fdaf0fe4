/*
 * An Apache FtpServer ftplet that reports client connects and disconnects, and the start and end
 * of each file upload, to the listener, keyed by session id. Both upload callbacks resolve the
 * upload's physical path through the session's file system view. When the path can't be resolved,
 * the listener is not called. Every override returns the superclass result, so the default server
 * handling stays the same.
 */
package com.ixvebex.android.godson.core.ftp

import com.ixvebex.android.godson.core.utils.CoreLog
import java.io.File
import org.apache.ftpserver.ftplet.FtpReply
import org.apache.ftpserver.ftplet.FtpRequest
import org.apache.ftpserver.ftplet.FtpSession
import org.apache.ftpserver.ftplet.FtpletResult

/**
 * Listening file uploaded to FTP server.
 */
class UploadedFileWatcher(private val listener: UploadFileWatcherListener) : GodsonFtplet() {
    /**
     * Runs when an upload begins. The listener hears of it only if the physical path resolves, and
     * it gets both that path and the raw command argument.
     */
    override fun onUploadStart(session: FtpSession, request: FtpRequest): FtpletResult {
        val filePath = getAbsolutePath(session, request)
        if (filePath != null) {
            CoreLog.i(TAG, "Start receiving file. absolutePath:$filePath filename:${request.argument}: ")
            listener.onStartReceivingFile(session.sessionId, filePath, request.argument)
        }
        return super.onUploadStart(session, request)
    }

    /**
     * The reply is only logged. The listener gets the same path and argument as at the start, so
     * it can pair the two events by session id and path.
     */
    override fun onUploadEnd(session: FtpSession, request: FtpRequest, reply: FtpReply): FtpletResult {
        val filePath = getAbsolutePath(session, request)
        if (filePath != null) {
            CoreLog.i(TAG, "Finish receiving file($reply). absolutePath:$filePath filename:${request.argument}: ")
            listener.onFileReceived(session.sessionId, filePath, request.argument)
        }
        return super.onUploadEnd(session, request, reply)
    }

    override fun onConnect(session: FtpSession): FtpletResult {
        CoreLog.i(TAG, "Connected: server:${session.serverAddress} client:${session.clientAddress}")
        // The host name is null when the session has no client address, so the listener must
        // accept a null host.
        listener.onClientConnected(session.sessionId, session.clientAddress?.hostName)
        return super.onConnect(session)
    }

    override fun onDisconnect(session: FtpSession): FtpletResult {
        CoreLog.i(TAG, "Disconnect: server:${session.serverAddress} client:${session.clientAddress}")
        listener.onClientDisConnected(session.sessionId, session.clientAddress?.hostName)
        return super.onDisconnect(session)
    }

    /**
     * Return file's absolute path, this process depends on Ftp session's current working directory;
     * if STOR command's argument doesn't include full path.
     *
     * Return null if something went wrong.
     */
    private fun getAbsolutePath(session: FtpSession, request: FtpRequest): String? {
        val fileSystemView = session.fileSystemView
        if (fileSystemView == null) {
            CoreLog.e(
                TAG, "Failed to get absolute path " +
                        "session:$session request:[${request.requestLine}] " +
                        "fileSystemView:$fileSystemView"
            )
            return null
        }

        // The argument is always appended to the working directory's path. For example, working
        // directory "/photos" and argument "a.jpg" give "/photos/a.jpg".
        val path = fileSystemView.workingDirectory.absolutePath + "/${request.argument}"
        // The physical file is typed loosely. Only a java.io.File is accepted; null or any other
        // type makes this method return null.
        val file = fileSystemView.getFile(path).physicalFile as? File
        if (file == null) {
            CoreLog.e(TAG, "Failed receive file(start), unknown file type:${fileSystemView.getFile(path).physicalFile}")
            return null
        }

        return file.absolutePath
    }

    companion object {
        @Suppress("PrivatePropertyName")
        private val TAG = UploadedFileWatcher::class.java.simpleName
    }
}
