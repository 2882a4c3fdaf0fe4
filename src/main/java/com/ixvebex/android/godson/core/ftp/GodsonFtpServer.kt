/*
 * Runs an embedded Apache FtpServer that accepts uploads and turns per-session upload events into
 * callbacks on a GodsonFtpServerListener. start() builds a fresh server under serverLock,
 * replacing any running one, and then reports the host's detected addresses; stop() shuts the
 * server down and drops the reference. The class passes itself as the UploadFileWatcherListener of
 * the registered ftplet. Its connect, start, receive and disconnect callbacks share
 * handleContainerMap, which maps each session to the paths it is receiving and the pseudo handle
 * fabricated for each. A session's file callbacks find a handle map only after onClientConnected
 * has registered that session.
 */
package com.ixvebex.android.godson.core.ftp

import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core.utils.CoreLog
import com.ixvebex.android.godson.core.utils.HandleUtil
import com.ixvebex.android.godson.core.utils.HostIpDetectUtil
import com.blankj.utilcode.util.PathUtils

import java.util.ArrayList
import java.util.UUID

import org.apache.ftpserver.ConnectionConfig
import org.apache.ftpserver.ConnectionConfigFactory
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.ftplet.Authority
import org.apache.ftpserver.ftplet.FtpException
import org.apache.ftpserver.ftplet.Ftplet
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.WritePermission

class GodsonFtpServer(private val listener: GodsonFtpServerListener): UploadFileWatcherListener {

    companion object {
        private val TAG = GodsonFtpServer::class.java.simpleName

        private const val SINGLE_THREAD_FTP_THREAD_NUMBER = 1 // 单线程模式使用
        private const val MULTI_THREAD_FTP_THREAD_NUMBER = 0 // 多线程模式使用
    }

    private var server: FtpServer? = null

    private val serverLock = 0

    /**
     * Keyed by session id. Each inner map goes from an upload path to the pseudo handle issued
     * when that upload started, and is locked on its own after being fetched under the outer map's
     * lock.
     */
    private var handleContainerMap: MutableMap<UUID, MutableMap<String, Long>> = mutableMapOf()

    private val port = 1234
    private val username = "at"
    private val password = "1234"

    fun start() {
        // stop() uses the same serverLock, so it cannot interleave between stopping the old server
        // and storing the new one.
        synchronized(serverLock) {
            val server = server
            if (server != null && !server.isStopped) {
                server.stop()
            }

            // On failure the listener gets FAILED_TO_START_SERVER and the method returns before
            // address detection; this.server then still points at the old, already stopped
            // instance, if there was one.
            try {
                val server = initializeServer()
                server.start()
                this.server = server
            } catch (e: Exception) {
                listener.onFtpTransportError(GodsonFtpError.FAILED_TO_START_SERVER)
                CoreLog.i(TAG, "Failed to start server!", e)
                return
            }
        }

        // Runs outside the lock and only after a successful start; the returned list is ignored
        // here because the listener already receives it.
        detectServerIpAddress()
    }

    private fun detectServerIpAddress(): List<FtpServerAddress> {
        val ipAddressList = HostIpDetectUtil.detectLocalIpAddress(false)
        val addressList = ipAddressList.map {
            FtpServerAddress(address = it, port = port)
        }
        listener.onServerAddressDetected(addressList)

        return addressList
    }

    fun stop() {
        synchronized(serverLock) {
            val server = server
            if (server != null) {
                if (!server.isStopped) {
                    server.stop()
                }

                // Cleared after stopping, so a later start() finds no server to stop.
                this.server = null
            }
        }
    }

    override fun onStartReceivingFile(sessionId: UUID, path: String, filename: String) {
        // Fabricated before any check, so it is simply discarded on the error paths below.
        val newObjectRef = HandleUtil.fabricatePseudoHandle()

        // Only the lookup holds the outer lock; the per-session map is then locked by itself, so
        // different sessions do not block each other.
        val handleMap = synchronized(handleContainerMap) {
            handleContainerMap[sessionId]
        }

        // Happens when onClientConnected never registered this session, or the session has already
        // disconnected.
        if (handleMap == null) {
            listener.onFtpTransportError(GodsonFtpError.HANDLE_MAP_NOT_EXISTS)
            return
        }

        synchronized(handleMap) {
            // A path already in progress in this session is rejected, not overwritten: a second
            // start for /a.jpg before its onFileReceived keeps the first handle and reports
            // DUPLICATE_PATH_ERROR. The listener call runs while this map is locked.
            if (!handleMap.containsKey(path)) {
                // 添加当前文件信息
                handleMap[path] = newObjectRef
                listener.onStartReceivingFile(objectRef = newObjectRef, path = path, filename = filename)
            } else {
                val msg = "duplicate file with path:$path in session:$sessionId"
                CoreLog.w(TAG, msg)
                listener.onFtpTransportError(GodsonFtpError.DUPLICATE_PATH_ERROR)
            }
        }
    }

    override fun onFileReceived(sessionId: UUID, path: String, filename: String) {
        val handleMap = synchronized(handleContainerMap) {
            handleContainerMap[sessionId]
        }

        if (handleMap == null) {
            listener.onFtpTransportError(GodsonFtpError.HANDLE_MAP_NOT_EXISTS)
            return
        }

        synchronized(handleMap) {
            // Removing the entry on completion lets the same path be uploaded again later in this
            // session; a finish with no matching start yields NO_HANDLE_FOUND_ERROR.
            val objectRef = handleMap[path]
            if (objectRef != null) {
                handleMap.remove(path)
                listener.onFileReceived(objectRef = objectRef, path = path, filename = filename)
            } else {
                listener.onFtpTransportError(GodsonFtpError.NO_HANDLE_FOUND_ERROR)
            }
        }
    }

    override fun onClientConnected(sessionId: UUID, clientHostName: String?) {
        // 重新检测服务端IP地址，可更新多条地址
        detectServerIpAddress()

        // Assignment replaces any existing map for the same session id, dropping its pending
        // handles.
        synchronized(handleContainerMap) {
            // 每一个session创建自己的handleMap
            handleContainerMap[sessionId] = mutableMapOf()
        }

        listener.onClientConnected(sessionId = sessionId, clientHostName = clientHostName)
    }

    override fun onClientDisConnected(sessionId: UUID, clientHostName: String?) {
        synchronized(handleContainerMap) {
            // Pending paths of this session are discarded without an error callback; later file
            // events for it report HANDLE_MAP_NOT_EXISTS.
            val handleMap = handleContainerMap.remove(sessionId)
        }

        listener.onClientDisconnected(sessionId = sessionId, clientHostName = clientHostName)
    }

    @Throws(FtpException::class)
    private fun initializeServer(): FtpServer {
        val serverFactory = FtpServerFactory()

        val listenerFactory = ListenerFactory()

        listenerFactory.port = port

        // A single listener bound to the fixed port field.
        serverFactory.addListener("default", listenerFactory.createListener())

        // add a user with write credentials
        val um = serverFactory.userManager
        // The login account, built from the username and password fields, given write permission,
        // with uploads rooted in the app's external cache directory under snaphoto.
        val user = BaseUser()

        user.name = username
        user.password = password

        // give write permission to this user
        val authorities: MutableList<Authority> = ArrayList()
        authorities.add(WritePermission())
        user.authorities = authorities

        user.homeDirectory = PathUtils.getExternalAppCachePath() + "/snaphoto/"

        um.save(user)

        // The factory's default config supplies the login limits copied into the replacement.
        var config = serverFactory.connectionConfig

        config = createNewConnectionConfig(config)

        serverFactory.connectionConfig = config

        // Read back from the factory, so the log shows the config that was actually installed.
        val config2connect = serverFactory.connectionConfig

        printConnectConfig(config2connect)

        val ftplets = mutableMapOf<String, Ftplet>()
        // The ftplet receives this object as its UploadFileWatcherListener.
        ftplets["main"] = UploadedFileWatcher(this)

        serverFactory.ftplets = ftplets

        val server = serverFactory.createServer()

        return server
    }

    private fun createNewConnectionConfig(oldConfig: ConnectionConfig): ConnectionConfig {
        val newConfigFactory = ConnectionConfigFactory()

        // Anonymous access is switched off and allowed zero logins.
        newConfigFactory.isAnonymousLoginEnabled = false
        newConfigFactory.maxAnonymousLogins = 0
        // Set to 1 when CorePreferences.singleThreadFtp is on, otherwise 0; the remaining limits
        // keep the old config's values.
        newConfigFactory.maxThreads = if (CorePreferences.singleThreadFtp) SINGLE_THREAD_FTP_THREAD_NUMBER else MULTI_THREAD_FTP_THREAD_NUMBER
        newConfigFactory.loginFailureDelay = oldConfig.loginFailureDelay
        newConfigFactory.maxLogins = oldConfig.maxLogins
        newConfigFactory.maxLoginFailures = oldConfig.maxLoginFailures

        return newConfigFactory.createConnectionConfig()
    }

    private fun printConnectConfig(connectConfig: ConnectionConfig) {
        // Logs all six settings on one line, for checking what the server runs with.
        CoreLog.i(TAG, "FTP Connect Config: " +
                "{" +
                    "maxThreads:${connectConfig.maxThreads}, " +
                    "maxLogins:${connectConfig.maxLogins}, " +
                    "maxLoginFailures:${connectConfig.maxLoginFailures}, " +
                    "loginFailureDelay:${connectConfig.loginFailureDelay}, " +
                    "isAnonymousLoginEnabled:${connectConfig.isAnonymousLoginEnabled}, "+
                    "maxAnonymousLogins:${connectConfig.maxAnonymousLogins}" +
                "}")
    }

}
