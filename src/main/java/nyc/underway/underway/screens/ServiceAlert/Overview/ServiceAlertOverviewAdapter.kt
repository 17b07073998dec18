/*
 * Binds one list row per entry in the overview's rows. Each row shows up to four route badge
 * images, and its status text is coloured and weighted by severity. A click passes the row's trunk
 * to the delegate. The activity sets the model and refreshes the list; a null model gives an empty
 * list. The delegate is held weakly, so a tap after the director is gone does nothing.
 */
package nyc.underway.underway.screens.ServiceAlert.Overview

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import nyc.underway.underway.R
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertOverview
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertSeverity
import nyc.underway.underway.ui.BadgeLoader

class ServiceAlertOverviewAdapter(
        var model: ServiceAlertOverview?,
        val delegate: WeakReference<ServiceAlertOverviewRowDelegate>,
        val badgeLoader: BadgeLoader) : RecyclerView.Adapter<ServiceAlertOverviewAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val adapterPosition = holder.adapterPosition
        // getItemCount is 0 for a null model, so this return only matters if the model is cleared
        // between count and bind.
        val overview = model ?: return
        val trunkData = overview.rows[adapterPosition]

        val badges = listOf(
            holder.row.findViewById<ImageView>(R.id.trunk_badge_1),
            holder.row.findViewById<ImageView>(R.id.trunk_badge_2),
            holder.row.findViewById<ImageView>(R.id.trunk_badge_3),
            holder.row.findViewById<ImageView>(R.id.trunk_badge_4),
        )
        // Rows are recycled, so all four slots are cleared first; a row with two routes would
        // otherwise keep badges three and four from the row it last showed.
        badges.forEach { it.setImageDrawable(null) }

        trunkData.trunk.routesForDisplay.forEachIndexed { index, route ->
            badges[index].setImageDrawable(
                badgeLoader.badge(UnderwayRoute.nyct(route))
            )
        }

        val statusText = holder.row.findViewById<TextView>(R.id.status_text)
        statusText.text = trunkData.status
        statusText.setTextColor(trunkData.severity.color(statusText.context))

        // Only nothingReported is shown at normal weight; every other severity is bold.
        if (trunkData.severity == ServiceAlertSeverity.nothingReported) {
            statusText.setTypeface(null, Typeface.NORMAL)
        } else {
            statusText.setTypeface(null, Typeface.BOLD)
        }

        // The new listener captures this row's trunk and replaces any listener left from an
        // earlier binding of the recycled view.
        holder.row.setOnClickListener {
            delegate.get()?.didTap(trunkData.trunk)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceAlertOverviewAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.service_alert_overview_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return model?.rows?.size ?: 0
    }

    class ViewHolder(val row: View) : RecyclerView.ViewHolder(row)
}
