package com.ixvebex.android.godson.core.ftp

import org.apache.ftpserver.ftplet.Ftplet
import org.apache.ftpserver.ftplet.FtpletContext
import org.apache.ftpserver.ftplet.FtpReply
import org.apache.ftpserver.ftplet.FtpRequest
import org.apache.ftpserver.ftplet.FtpSession
import org.apache.ftpserver.ftplet.FtpletResult

/**
 * Base of the server's ftplets. FtpServer calls beforeCommand and afterCommand around every
 * request; a STOR request becomes onUploadStart before the transfer and onUploadEnd once it has
 * been answered. Every hook answers DEFAULT, so the server carries on as usual.
 */
open class GodsonFtplet : Ftplet {
    override fun init(ftpletContext: FtpletContext) {
    }

    override fun destroy() {
    }

    override fun beforeCommand(session: FtpSession, request: FtpRequest): FtpletResult {
        return if (isUpload(request)) onUploadStart(session, request) else FtpletResult.DEFAULT
    }

    override fun afterCommand(session: FtpSession, request: FtpRequest, reply: FtpReply): FtpletResult {
        return if (isUpload(request)) onUploadEnd(session, request, reply) else FtpletResult.DEFAULT
    }

    override fun onConnect(session: FtpSession): FtpletResult {
        return FtpletResult.DEFAULT
    }

    override fun onDisconnect(session: FtpSession): FtpletResult {
        return FtpletResult.DEFAULT
    }

    open fun onUploadStart(session: FtpSession, request: FtpRequest): FtpletResult {
        return FtpletResult.DEFAULT
    }

    open fun onUploadEnd(session: FtpSession, request: FtpRequest, reply: FtpReply): FtpletResult {
        return FtpletResult.DEFAULT
    }

    private fun isUpload(request: FtpRequest): Boolean = request.command.equals("STOR", ignoreCase = true)
}
