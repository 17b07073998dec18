/*
 * Wires the train screen's director, interactor, router, presenter and adapter around one
 * activity, but only for a train route. The director points strongly at the interactor, while the
 * interactor points back only weakly.
 */
package nyc.underway.underway.screens.TrainScreen

import java.lang.ref.WeakReference

import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.services.Router
import nyc.underway.underway.core.services.Single
import nyc.underway.underway.screens.TrainScreen.presenters.DestinationPresenter

class TrainModuleBuilder(
	val route: AppRoute?
) {
	fun build(activity: TrainActivity): TrainUIOutput? {
		// Any other route, including null, builds nothing and returns null.
		return if (route is AppRoute.Train) {
			val ui = WeakReference<TrainUIInput>(activity)

			val director = TrainDirector(route.gtfsTripId)
			director.ui = ui

			val interactor = TrainInteractor(
				Single.apiClient,
				Single.notificationCenter,
				Single.dateProvider,
				Single.tutorialManager,
				WeakReference(Single.underwayFeedDownloader)
			)
			director.interactor = interactor
			interactor.output = WeakReference(director)

			val router = Router(WeakReference(activity))
			director.router = router

			val destinationPresenter = DestinationPresenter(WeakReference(activity))
			director.destinationPresenter = destinationPresenter

			// The adapter starts with no data; arrivals are supplied later.
			activity.trainAdapter = TrainAdapter(
				null,
				Single.dateProvider,
				WeakReference(activity)
			)

			director
		} else {
			null
		}
	}
}
