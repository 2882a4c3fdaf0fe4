/*
 * Declares an FTP server manager: starting and stopping the server, exposing an optional event and
 * the cached files, and changing the cache tag and file type mode.
 */
package com.ixvebex.android.godson.core.services

import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.dtos.MappableDTOList
import com.ixvebex.android.godson.core.event.ICoreEvent

interface IGodsonFtpManager {

    /**
     * 启动服务器
     *
     * @return server是否可以成功被启动起来
     */
    fun startServer(): Boolean

    fun stopServer()

    fun getEvent(): ICoreEvent?

    fun getAllCachedFtpFile(): MappableDTOList

    fun updateCacheTag(cacheTag: String)

    fun changeFileTypeMode(newFileTypeMode: FlashFileTypeMode)
}
