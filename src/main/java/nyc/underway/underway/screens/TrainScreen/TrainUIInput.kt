/*
 * Display calls the director makes on the train view: destination, route, train ID, arrival list,
 * or a missing-train state.
 */
package nyc.underway.underway.screens.TrainScreen

import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.services.ApiClient.models.TripArrival

interface TrainUIInput {
	fun displayDestination(destination: String)
	fun displayRoute(route: UnderwayRoute)
	fun displayTrainID(id: String)
	fun displayTrainArrivals(trainArrivals: List<TripArrival>?)
	fun displayMissingTrain()
}
