/*
 * Builds the "Train ID: " label from a trip ID's printable form.
 */
package nyc.underway.underway.screens.TrainScreen.presenters

import nyc.underway.underway.core.models.feed.GtfsTripId

class TrainIdPresenter(val gtfsTripId: GtfsTripId) {
	fun getString(): String {
		return "Train ID: " + gtfsTripId.userPrintable
	}
}
