/*
 * Turns each ServiceAlert.ListItem into an inflated row, with its title as HTML in a WebView and
 * its reason as bold text. A tap on the WebView or on the row sends the item's id to the delegate
 * through a weak reference, and a collected delegate silently drops the tap. A null model counts
 * as zero rows, and the activity replaces model on each delivery.
 */
package nyc.underway.underway.screens.ServiceAlert.List

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

import nyc.underway.underway.R
import nyc.underway.underway.core.models.feed.ServiceAlert
import nyc.underway.underway.ui.BadgeLoader

class ServiceAlertListAdapter(
    var model: List<ServiceAlert.ListItem>?,
    val delegate: WeakReference<ServiceAlertListRowDelegate>,
    val badgeLoader: BadgeLoader
): RecyclerView.Adapter<ServiceAlertListAdapter.ViewHolder>() {

    class ViewHolder(val row: View) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.service_alert_list_row, parent, false)
        return ViewHolder(row)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This reads the holder's current adapter position and shadows the position that was
        // passed in.
        val position = holder.adapterPosition
        // If there is no model yet, nothing is bound.
        val model = this.model ?: return
        val serviceAlert = model[position]

        holder.row.findViewById<WebView>(R.id.webView).apply {
            loadDataWithBaseURL(null, serviceAlert.title ?: "", "text/html", "utf-8", null)
            // The listener returns true, so the WebView consumes every touch itself. It reports
            // the tap only on ACTION_UP, which gives one didTap per gesture.
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    delegate.get()?.didTap(serviceAlert.id)
                }

                true
            }
        }

        holder.row.findViewById<TextView>(R.id.reason).apply {
            text = serviceAlert.reason
            textSize = 16f
            setTextColor(context.getColor(R.color.colorTextForeground))
            setTypeface(null, Typeface.BOLD)
        }

        holder.row.setOnClickListener {
            delegate.get()?.didTap(serviceAlert.id)
        }
    }

    override fun getItemCount(): Int {
        // A null model gives 0 rows.
        return model?.count() ?: 0
    }
}
