package nyc.underway.underway.core.services.NotificationCenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

interface NotificationCenter {
    fun sendBroadcast(notification: Notification)

    fun registerReceiver(receiver: BroadcastReceiver, notification: Notification)

    fun unregisterReceiver(receiver: BroadcastReceiver)

    /**
     * Block runs on every RefreshUI broadcast, and intent contents are ignored, until the returned
     * receiver is passed to unregisterReceiver.
     */
    fun registerUIRefreshNotification(block: () -> Unit): BroadcastReceiver {
        val receiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { block() }
        }

        registerReceiver(receiver, Notification.RefreshUI)
        return receiver
    }
}
