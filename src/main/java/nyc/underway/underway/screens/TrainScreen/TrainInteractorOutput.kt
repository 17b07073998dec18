/*
 * Callbacks the interactor uses to return trip data and refresh signals.
 */
package nyc.underway.underway.screens.TrainScreen

import nyc.underway.underway.core.services.ApiClient.models.TripPageInfo

interface TrainInteractorOutput {
	fun deliverTripPageInfo(tripPageInfo: TripPageInfo?)
	fun deliverRefreshUiNotification();
}
