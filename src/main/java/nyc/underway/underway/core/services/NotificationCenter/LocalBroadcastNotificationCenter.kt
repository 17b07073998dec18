/*
 * Implements NotificationCenter over an app-local LocalBroadcastManager, sending or filtering on
 * the action named after each Notification. The manager is held weakly, so once it has been
 * collected each call does nothing and reports no error.
 */
package nyc.underway.underway.core.services.NotificationCenter

import android.content.BroadcastReceiver

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.lang.ref.WeakReference

class LocalBroadcastNotificationCenter(
    private val localBroadcastManager: WeakReference<LocalBroadcastManager>,
): NotificationCenter {
    override fun sendBroadcast(notification: Notification) {
        localBroadcastManager.get()?.sendBroadcast(notification.intent())
    }

    override fun registerReceiver(receiver: BroadcastReceiver, notification: Notification) {
        localBroadcastManager.get()?.registerReceiver(receiver, notification.intentFilter())
    }

    override fun unregisterReceiver(receiver: BroadcastReceiver) {
        localBroadcastManager.get()?.unregisterReceiver(receiver)
    }
}
