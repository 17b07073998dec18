/*
 * Builds and wires the screen's parts, but only for a service-alert route with a Detail action,
 * and returns null otherwise. The activity holds the director strongly and the director holds the
 * interactor strongly. The links back, from interactor to director and from director to activity,
 * are weak, so neither keeps the activity alive.
 */
package nyc.underway.underway.screens.ServiceAlert.Detail

import java.lang.ref.WeakReference
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.ServiceAlert.ServiceAlertAction
import nyc.underway.underway.core.services.Single

class ServiceAlertDetailModuleBuilder(val route: AppRoute?) {
    fun build(activity: ServiceAlertDetailActivity): ServiceAlertDetailUIOutput? {
        if (route !is AppRoute.ServiceAlert) return null

        if (route.action !is ServiceAlertAction.Detail) return null

        val director = ServiceAlertDetailDirector(route.action.serviceAlertId)
        val interactor = ServiceAlertDetailInteractor(
            Single.dateProvider,
            Single.weakMasterDataClient(),
            Single.weakApiClient(),
            Single.weakUnderwayFeedDownloader(),
            Single.notificationCenter,
            Single.tutorialManager)

        interactor.output = WeakReference(director)
        director.interactor = interactor
        activity.director = director
        director.ui = WeakReference(activity)

        return director
    }
}
