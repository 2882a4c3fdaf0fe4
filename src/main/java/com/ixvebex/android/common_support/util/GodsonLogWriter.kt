package com.ixvebex.android.common_support.util

import android.content.Context
import android.util.Log
import com.ixvebex.android.app_base.utils.AppContextUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app's log: each entry at or above the log level goes to logcat and is appended to the day's
 * file, files/log/yyyy-MM-dd.log, on a background thread. Nothing reaches the file before the
 * application context is set.
 */
object GodsonLogWriter {
    private const val LOG_DIR = "log"
    private const val UPLOAD_TYPE = "log"

    @Volatile
    private var logLevel = Log.INFO

    private val fileWriter = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "GodsonLogWriter").apply { isDaemon = true }
    }

    fun setLogLevel(level: Int) {
        logLevel = level
    }

    fun writeLog(level: Int, tag: String, msg: String, throwable: Throwable?) {
        if (level < logLevel) return
        val text = if (throwable == null) msg else msg + "\n" + Log.getStackTraceString(throwable)
        Log.println(level, tag, text)
        val context = try {
            AppContextUtil.applicationContext
        } catch (e: UninitializedPropertyAccessException) {
            return
        }
        val time = System.currentTimeMillis()
        val line = "${timeFormat().format(Date(time))} ${levelLetter(level)}/$tag: $text\n"
        fileWriter.execute {
            try {
                logFile(context, time).apply { parentFile?.mkdirs() }.appendText(line)
            } catch (e: Exception) {
                Log.e("GodsonLogWriter", "Failed to write the log file.", e)
            }
        }
    }

    /**
     * Puts today's log file into the object storage as "log/<userId>/<yyyy-MM-dd>.log" under the
     * user's upload folder. False when there is no log today or the upload fails.
     */
    suspend fun reportTodayLogToOSS(context: Context, userId: String): Boolean = withContext(Dispatchers.IO) {
        fileWriter.submit {}.get()
        val file = logFile(context, System.currentTimeMillis())
        file.exists() && OSSFastUploadUtil.upload(context, file, "$LOG_DIR/$userId/${file.nameWithoutExtension}", UPLOAD_TYPE)
    }

    private fun logFile(context: Context, time: Long): File =
        File(File(context.filesDir, LOG_DIR), SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(time)) + ".log")

    private fun timeFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    private fun levelLetter(level: Int): Char = when (level) {
        Log.VERBOSE -> 'V'
        Log.DEBUG -> 'D'
        Log.INFO -> 'I'
        Log.WARN -> 'W'
        Log.ERROR -> 'E'
        Log.ASSERT -> 'A'
        else -> '?'
    }
}
