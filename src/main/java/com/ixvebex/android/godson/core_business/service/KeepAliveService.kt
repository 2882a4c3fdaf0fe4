/*
 * Runs the app as a foreground service so that it keeps running in the background. On Android O
 * and later, each start command creates the notification channel, builds a notification titled
 * with the application name and calls startForeground with it. An icon id can be passed as the
 * APP_ICON_RESOURCE_ID extra; otherwise the application icon is used. Returning START_STICKY asks
 * the system to restart the service after it is killed, which can deliver a null intent. Below
 * Android O, no notification is built and the service is not put in the foreground.
 */
package com.ixvebex.android.godson.core_business.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.R

class KeepAliveService : Service() {
    companion object {
        const val APP_ICON_RESOURCE_ID = "APP_ICON_RESOURCE_ID"
        private val TAG = KeepAliveService::class.java.simpleName
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent is only logged; the icon lookup further down handles it.
        if (null == intent) {
            GL.w(TAG, "Null intent at onStartCommand")
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channelId = "godson_channel_1"
            val channelName = AppConfig.getApplicationName()
            val channelDescription = getString(R.string.foreground_notification_channel_desc)
            val importance = NotificationManager.IMPORTANCE_HIGH

            val nChannel = NotificationChannel(channelId, channelName, importance)
            nChannel.description = channelDescription
            // This runs on every start, but the same channel id is reused, so the platform keeps a
            // single channel and updates its name and description.
            nm.createNotificationChannel(nChannel)

            val builder = Notification.Builder(this, channelId)

            val notificationContent: CharSequence =
                String.format(
                    getString(R.string.foreground_notification_content),
                    AppConfig.getApplicationName()
                )

            @Suppress("USELESS_CAST")
            val notificationBuilder =
                builder.setContentTitle(AppConfig.getApplicationName() as CharSequence)
                    .setContentText(notificationContent)
                    .setStyle(Notification.BigTextStyle().bigText(notificationContent))
            // A null intent, as on a sticky restart, or a missing extra falls back to the
            // application icon.
            val iconId = intent?.getIntExtra(APP_ICON_RESOURCE_ID, 0) ?: 0
            notificationBuilder.setSmallIcon(if (0 != iconId) iconId else applicationInfo.icon)
            val notification = notificationBuilder.build()
            // The fixed id 1 means that each later start replaces the same notification rather
            // than adding another one.
            this.startForeground(1, notification)
            GL.d("KeepAliveService", "starting in foreground.")
        }

        return START_STICKY
    }
}
