/*
 * Binds station arrivals to a two-column list. Each row pairs the nth left-side arrival with the
 * nth right-side arrival, and the row count follows the longer side, so the shorter column gets
 * placeholder cells. Tapping a filled cell passes its trip id to a weakly held delegate. For a
 * closed station the cell hides the time and shows the closed label; otherwise it formats the
 * timestamp using the date provider.
 */
package nyc.underway.underway.screens.AllArrivalsScreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

import nyc.underway.underway.R
import nyc.underway.underway.core.models.UnderwayDisplaySide
import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.DateProvider.DateProvider
import nyc.underway.underway.ui.BadgeLoader
import nyc.underway.underway.ui.formatters.ArrivalTimeFormatter

class ArrivalsAdapter(
    var model: StationArrivals?,
    val delegate: WeakReference<AllArrivalsCellDelegate>,
    val dateProvider: DateProvider,
    val badgeLoader: BadgeLoader
) : RecyclerView.Adapter<ArrivalsAdapter.ViewHolder>() {
    class ViewHolder(val arrivalsRow: View) : RecyclerView.ViewHolder(arrivalsRow)

    /**
     * Example: 3 left and 5 right arrivals give 5 rows, and rows 4 and 5 have an empty left cell.
     * A null model gives 0 rows.
     */
    override fun getItemCount(): Int {
        val stationArrivalModel = model ?: return 0
        val maxLeftArrivals = stationArrivalModel.arrivals[UnderwayDisplaySide.left].orEmpty().size
        val maxRightArrivals = stationArrivalModel.arrivals[UnderwayDisplaySide.right].orEmpty().size
        return maxOf(maxLeftArrivals, maxRightArrivals)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.all_arrivals_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The lookups use the holder's adapter position, while the labels use the bound position.
        // If the adapter position is -1 or out of range, getOrNull turns it into an empty cell.
        val rowIndex = holder.adapterPosition
        val stationArrivalModel = model ?: return

        val leftCellModel = stationArrivalModel.arrivals[UnderwayDisplaySide.left].orEmpty().getOrNull(rowIndex)
        val rightCellModel = stationArrivalModel.arrivals[UnderwayDisplaySide.right].orEmpty().getOrNull(rowIndex)

        val leftCell = holder.arrivalsRow.findViewById<View>(R.id.left_arrival)
        val rightCell = holder.arrivalsRow.findViewById<View>(R.id.right_arrival)
        applyToCell(leftCell, leftCellModel, position + 1)
        applyToCell(rightCell, rightCellModel, position + 1)
    }

    private fun applyToCell(cell: View, arrivalViewModel: ArrivalViewModel?, arrivalLabel: Int) {
        val arrivalNumberLabel = cell.findViewById<TextView>(R.id.arrival_number)
        val arrivalClosedLabel = cell.findViewById<View>(R.id.arrival_closed)
        val arrivalRouteBadge = cell.findViewById<ImageView>(R.id.badge)
        val arrivalAccessoryOverlay = cell.findViewById<ImageView>(R.id.chevron)
        val arrivalRelativeTime = cell.findViewById<TextView>(R.id.arrival_interval)

        // Labels are 1-based, so position 0 shows "1.".
        arrivalNumberLabel.text = "$arrivalLabel."

        if (arrivalViewModel == null) {
            arrivalRouteBadge.setImageDrawable(null)
            arrivalRelativeTime.text = "-"
            // Replaces any listener left over from a recycled filled row, so tapping an empty cell
            // does nothing.
            cell.setOnClickListener {}

            // Both branches reset every visibility, because recycled views keep the state from
            // their last binding.
            arrivalClosedLabel.visibility = View.GONE
            arrivalRelativeTime.visibility = View.VISIBLE
            arrivalAccessoryOverlay.visibility = View.GONE
        } else {
            cell.setOnClickListener { delegate.get()?.didTap(arrivalViewModel.gtfsTripId) }

            arrivalRouteBadge.setImageDrawable(badgeLoader.badge(arrivalViewModel.route))

            if (arrivalViewModel.stationStatus.isClosed) {
                arrivalRelativeTime.text = "-"
                arrivalRelativeTime.visibility = View.GONE
                arrivalClosedLabel.visibility = View.VISIBLE
            } else {
                arrivalClosedLabel.visibility = View.GONE
                arrivalRelativeTime.visibility = View.VISIBLE
                val formatter = ArrivalTimeFormatter(dateProvider)
                arrivalRelativeTime.text = formatter.format(arrivalViewModel.timestamp)
            }

            // The chevron shows only for arrivals that have a trip id.
            arrivalAccessoryOverlay.visibility = if (arrivalViewModel.hasChevron) View.VISIBLE else View.GONE
        }
    }
}
