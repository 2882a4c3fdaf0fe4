/*
 * Builds log records and sends them to Aliyun Log Service through one shared producer client,
 * which is created lazily on the first report. Each report starts from a base record that combines
 * device readings with the companion's context fields, adds the caller's key/value pairs, counts
 * the call and hands the record to the client with the chosen send strategy's value. The context
 * fields are plain shared vars read at report time, so a record carries whatever values callers
 * last assigned. Those fields need no set order, but until assigned they hold the placeholder
 * defaults.
 */
package com.ixvebex.android.godson.model.remote

import android.content.Context
import android.os.Build
import com.aliyun.sls.android.producer.Log
import com.aliyun.sls.android.producer.LogProducerClient
import com.aliyun.sls.android.producer.LogProducerConfig
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.UMengEventSendStrategy
import com.ixvebex.android.common_support.util.AndroidUtil
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.local.Token
import com.blankj.utilcode.util.PathUtils
import java.util.Date
import java.util.concurrent.atomic.AtomicLong

class LogConfig {
    //可根据需要自行修改相关变量
    var endpoint = AppConfig.logEndpoint
    var project = AppConfig.logProject
    var logstore = AppConfig.logLogstore
    var accesskeyid = AppConfig.logAccesskeyid
    var accesskeysecret = AppConfig.logAccesskeysecret
    private lateinit var config: LogProducerConfig
    var client: LogProducerClient? = null

    init {
        config = LogProducerConfig(endpoint, project, logstore, accesskeyid, accesskeysecret)
        //可选项，配置单个日志包（LogGroup）的最大字节数为1MB
        config.packetLogBytes = 1024 * 1024
        //可选项，配置单个日志包（LogGroup）中日志的最大条数为1024
        config.packetLogCount = 1024
        //可选项，配置日志包发送超时时间为5分钟
        config.packetTimeout = 5 * 60 * 1000
        //可选项，配置缓存日志的最大空间为64MB
        config.maxBufferLimit = 64 * 1024 * 1024
        //可选项，配置多路并发发送的线程个数
        config.sendThreadCount = 1
        //可选项，日志持久化开关，此处关闭
        config.persistent = 0
        //persistent开启时生效，data文件存储位置
        config.persistentFilePath = PathUtils.getExternalAppCachePath() + "/log.dat"
        //persistent开启时生效，是否每条日志调用flush
        config.persistentForceFlush = 1
        //persistent开启时生效，可容纳log文件最大个数
        config.persistentMaxFileCount = 10
        //persistent开启时生效，单个文件大小
        config.persistentMaxFileSize = 1024 * 1024
        //persistent开启时生效，最大log条数
        config.persistentMaxLogCount = 65536
        // The client is created after every config option has been set.
        client = LogProducerClient(config)
    }

    companion object {
        /**
         * Volatile makes a fully constructed instance visible to other threads that read it in
         * getInstance's unlocked first check.
         */
        @Volatile
        private var mInstance: LogConfig? = null
        /**
         * These context fields start as the literal text "null", which appears in every record
         * until a caller assigns a value.
         */
        var sepId = "null"
        var albumId = "null"
        var connect_status = "null"
        var camera_mode = "null"
        var websocket_status = "null"
        /**
         * Stays 0 in records until assigned, then is written as its decimal text.
         */
        var appVersion = 0
        /**
         * Passed to the battery lookup on every report, so it should be assigned before the first
         * report call.
         */
        var applicationContext: Context? = null

        // 用于统计日志提交次数
        private val logCounter = AtomicLong(0)
        /**
         * This counts report calls, not confirmed deliveries, because the counter rises before the
         * client is looked up or any send happens.
         */
        val logCount: Long
            get() = logCounter.get()

        /**
         * This uses double-checked locking: the outer check skips the lock once the instance
         * exists, and the inner check stops two threads that both saw null from building two
         * clients.
         */
        private fun getInstance(): LogConfig? {
            if (mInstance == null) {
                synchronized(LogConfig::class.java) {
                    if (mInstance == null) {
                        mInstance = LogConfig()
                    }
                }
            }
            return mInstance
        }

        /**
         * Each call reads fresh values, so battery, free space and timestamp reflect the moment of
         * the report; the timestamp is epoch milliseconds, for example 1700000000000.
         */
        private fun oneLog(type: String): Log {
            val log = Log()
            val batteryCapacity = AndroidUtil.getCachedBatteryRemainCapacity(context = applicationContext)
            log.putContent(LogName.type.name, type)
            log.putContent(LogName.userId.name, Token.userId)
            log.putContent(LogName.phone_mode.name, Build.MODEL)
            log.putContent(LogName.android.name, Build.VERSION.RELEASE)
            log.putContent(LogName.appVersion.name, appVersion.toString())
            log.putContent(LogName.albumId.name, albumId)
            log.putContent(LogName.sepId.name, sepId)
            log.putContent(LogName.connect_status.name, connect_status)
            log.putContent(LogName.camera_model.name, camera_mode)
            log.putContent(LogName.electricity.name, batteryCapacity.toString())
            log.putContent(LogName.phone_space.name, AndroidUtil.getAvailableInternalMemorySize().toString())
            log.putContent(LogName.timestamp.name, Date().time.toString())
            log.putContent(LogName.websocket_status.name, websocket_status)
            return log
        }

        fun reportNow(
            eventName: UMengEventEnum,
            data: Map<String, String>? = null
        ) {
            report(eventName, data, UMengEventSendStrategy.SEND_IMMEDIATELY)
        }

        fun reportLater(
            eventName: UMengEventEnum,
            data: Map<String, String>? = null
        ) {
            report(eventName, data, UMengEventSendStrategy.SEND_DELAY)
        }

        /**
         * @param data          可空，map传输数据
         */
        fun report(
            eventName: UMengEventEnum,
            data: Map<String, String>?,
            sendMode: UMengEventSendStrategy
        ) {
            // The event's code becomes the record's type field, and all base fields are written
            // before the caller's data.
            val log = oneLog(eventName.code)
            logCounter.incrementAndGet()

            if (data != null) {
                for (key in data.keys) {
                    // A missing value falls back to an empty string, so every key in the map is
                    // written.
                    log.putContent(key, data[key] ?: "")
                }
            }
            //发送log
            getInstance()?.client?.addLog(log, sendMode.value)
        }
    }
}
