/*
 * The enum constant's name serves as the intent action, so senders and receivers match by that
 * name.
 */
package nyc.underway.underway.core.services.NotificationCenter

import android.content.Intent
import android.content.IntentFilter

enum class Notification {
    RefreshUI;

    fun intent(): Intent {
        return Intent(name)
    }

    fun intentFilter(): IntentFilter {
        return IntentFilter(name)
    }
}
