/*
 * Assembles the screen only for a ServiceAlert route with a List action and returns its director.
 * Any other route, or a null one, gives null. The director gets the route's filter, and the
 * interactor gets shared services from Single. The builder links the director, interactor,
 * activity, router and a new adapter whose delegate is the director.
 */
package nyc.underway.underway.screens.ServiceAlert.List

import java.lang.ref.WeakReference

import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.ServiceAlert.ServiceAlertAction
import nyc.underway.underway.core.services.Router
import nyc.underway.underway.core.services.Single

class ServiceAlertListModuleBuilder (
    val route: AppRoute?
) {
    fun build(activity: ServiceAlertListActivity): ServiceAlertListUIOutput? {
        if (route is AppRoute.ServiceAlert && route.action is ServiceAlertAction.List) {
            val director = ServiceAlertListDirector(route.action.filter)

            val interactor = ServiceAlertListInteractor(
                Single.dateProvider,
                Single.weakMasterDataClient(),
                Single.weakApiClient(),
                Single.weakUnderwayFeedDownloader(),
                Single.notificationCenter,
                Single.tutorialManager
            )
            // The interactor holds the director weakly while the director holds the interactor
            // strongly. The activity's strong reference to the director keeps the whole chain
            // alive.
            interactor.output = WeakReference(director)

            director.interactor = interactor
            director.ui = WeakReference(activity)
            director.router = Router(WeakReference(activity))

            // The adapter starts with a null model, so it shows no rows until the first delivery.
            activity.adapter =
                ServiceAlertListAdapter(null, WeakReference(director), Single.badgeLoader)
                    .apply {
                        setHasStableIds(true)
                    }

            return director
        }
        return null
    }
}
