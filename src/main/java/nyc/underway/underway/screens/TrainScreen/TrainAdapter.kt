/*
 * Binds a list of trip arrivals to rows in a RecyclerView. The activity swaps in a new list
 * through model and calls notifyDataSetChanged. Each row shows an arrival time and a station name,
 * plus a segment of the line drawn in the route's color. The last row gets an end-of-line image.
 * Other rows get a local or express style, chosen by the stop's color.
 */
package nyc.underway.underway.screens.TrainScreen

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

import nyc.underway.underway.R
import nyc.underway.underway.core.models.StopColor
import nyc.underway.underway.core.services.ApiClient.models.TripArrival
import nyc.underway.underway.core.services.DateProvider.DateProvider
import nyc.underway.underway.screens.TrainScreen.presenters.TrainLineImageBuilder
import nyc.underway.underway.screens.TrainScreen.presenters.TrainLineLastStopImageBuilder
import nyc.underway.underway.ui.formatters.ArrivalTimeFormatter

class TrainAdapter(
    var model: List<TripArrival>?,
    val dateProvider: DateProvider,
    val context: WeakReference<Context>
) : RecyclerView.Adapter<TrainAdapter.ViewHolder>() {

    class ViewHolder(val row: View) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.train_screen_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null model counts as an empty list.
        return this.model?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The row index comes from the holder's adapterPosition, not from the position argument.
        val row = holder.adapterPosition
        val model = this.model ?: return

        val tripArrival = model[row]

        this.updateTimeAndStation(holder, tripArrival)

        // With 5 arrivals, only row 4 gets the last-stop image.
        this.updateTrainLineImage(holder, tripArrival, (row == model.size - 1))
    }

    private fun updateTimeAndStation(holder: ViewHolder, tripArrival: TripArrival)
    {
        val timeTextView = holder.row.findViewById<TextView>(R.id.arrival_time)
        val stationNameTextView = holder.row.findViewById<TextView>(R.id.station_name)

        // For a closed station the time shows "n/a" and the name gets a dash and a closed label.
        // If the context has been released, orEmpty leaves just "Name — ".
        if (tripArrival.stationStatus.isClosed) {
            timeTextView.text = "n/a"
            stationNameTextView.text = tripArrival.location.name + " \u2014 " + this.context.get()?.getString(R.string.train_stationClosed).orEmpty()
        } else {
            stationNameTextView.text = tripArrival.location.name
            // A new formatter is built on each bind, using the shared dateProvider.
            timeTextView.text = ArrivalTimeFormatter(this.dateProvider).format(tripArrival.arrival.timestamp)
        }
    }

    private fun updateTrainLineImage(holder: ViewHolder, tripArrival: TripArrival, isLastStop: Boolean)
    {
        // Color.parseColor throws IllegalArgumentException when the hex string is not a recognised
        // color.
        val lineColor = Color.parseColor(tripArrival.arrival.route.lineColorHex)

        val drawable = if (isLastStop) {
            TrainLineLastStopImageBuilder().build(lineColor)
        } else {
            // The when is used as an expression, so it has to cover every StopColor: BLACK draws
            // the local style and WHITE the express style. The !! throws if the context reference
            // has been cleared.
            when(tripArrival.location.stopColor) {
                StopColor.BLACK -> TrainLineImageBuilder(this.context.get()!!).build(lineColor, TrainLineImageBuilder.Style.Local)
                StopColor.WHITE -> TrainLineImageBuilder(this.context.get()!!).build(lineColor, TrainLineImageBuilder.Style.Express)
            }
        }

        holder.row.findViewById<ImageView>(R.id.train_line).setImageDrawable(drawable)
    }
}
