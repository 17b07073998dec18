/*
 * Formats a trip's destination name into the train header string resource.
 */
package nyc.underway.underway.screens.TrainScreen.presenters

import android.content.Context

import java.lang.ref.WeakReference

import nyc.underway.underway.R
import nyc.underway.underway.core.services.ApiClient.models.TripPageInfo

class DestinationPresenter(private val context: WeakReference<Context>) {
	fun string(tripPageInfo: TripPageInfo): String {
		val name = tripPageInfo.destinationLocation.name
		val destinationFormat = context.get()?.getString(R.string.train_header)
		// The context must still be alive: if it has been collected, the format is null and the
		// non-null assertion throws.
		return String.format(destinationFormat!!, name)
	}
}
