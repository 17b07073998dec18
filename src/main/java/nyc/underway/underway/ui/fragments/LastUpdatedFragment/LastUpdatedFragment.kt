/*
 * Shows when the API client last fetched data, either as a clock time or as a not-yet-updated
 * notice. The label is first set when the view is created, then refreshed through a receiver that
 * onCreateView registers with the shared notification center and onDestroyView removes.
 */
package nyc.underway.underway.ui.fragments.LastUpdatedFragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nyc.underway.underway.R
import nyc.underway.underway.core.services.NotificationCenter.Notification
import nyc.underway.underway.core.services.Single

class LastUpdatedFragment : Fragment()
{
    lateinit var textView: TextView
    /**
     * Uses a 12-hour clock with seconds and an AM/PM marker, fixed to the US locale so the marker
     * stays in English whatever the device language.
     */
    private val dateFormat : SimpleDateFormat = SimpleDateFormat("h:mm:ss aa", Locale.US)
    private val refreshReceiver = object : BroadcastReceiver() {
        // Ignores the intent's contents; any delivery just re-reads the shared timestamp.
        override fun onReceive(context: Context?, intent: Intent?) {
            updateText()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.last_updated_fragment, container, false)
        textView = view.findViewById(R.id.last_updated_text)

        // Fills the label before registering, so it is not blank while waiting for the first
        // notification.
        this.updateText()
        // Relabels whenever a RefreshUI notification is posted, until the view is destroyed.
        Single.notificationCenter.registerReceiver(refreshReceiver, Notification.RefreshUI)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Single.notificationCenter.unregisterReceiver(refreshReceiver)
    }

    private fun updateText() {
        textView.text = this.format(Single.apiClient.retrievedAt)
    }

    /**
     * A null retrievedAt means no fetch has finished yet.
     */
    private fun format(date: Date?) : String {
        return if (date == null) {
            "Not yet updated"
        } else {
            "Last updated: ${dateFormat.format(date)}"
        }
    }
}
