package nyc.underway.underway.core.services.NotificationCenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

interface NotificationCenter {
    fun sendBroadcast(notification: Notification)

    fun registerReceiver(receiver: BroadcastReceiver, notification: Notification)

    /**
     * The receiver is not returned, so callers hold no handle to it. Block runs on every RefreshUI
     * broadcast, and intent contents are ignored.
     */
    fun registerUIRefreshNotification(block: () -> Unit) {
        val receiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { block() }
        }

        registerReceiver(receiver, Notification.RefreshUI)
    }
}
