/*
 * Wires up the overview screen for a route. It checks the route, creates the director and
 * interactor, links them, and gives the activity its list adapter. It returns null when the route
 * is not a service alert Overview action, and for a null route, and the activity then closes.
 */
package nyc.underway.underway.screens.ServiceAlert.Overview

import java.lang.ref.WeakReference
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.ServiceAlert.ServiceAlertAction
import nyc.underway.underway.core.services.Router
import nyc.underway.underway.core.services.Single

class ServiceAlertOverviewModuleBuilder(val route: AppRoute?) {
    fun build(activity: ServiceAlertOverviewActivity): ServiceAlertOverviewUIOutput? {
        val hasAction = (route as? AppRoute.ServiceAlert)?.action == ServiceAlertAction.Overview
        if (!hasAction) return null

        val director = ServiceAlertOverviewDirector()
        val interactor = ServiceAlertOverviewInteractor(Single.dateProvider, Single.weakMasterDataClient(),
            Single.weakApiClient(), Single.weakUnderwayFeedDownloader(), Single.notificationCenter, Single.tutorialManager)

        // The interactor, UI and adapter hold the director or activity weakly; only the director
        // holds the interactor strongly, and the activity holds the director.
        interactor.output = WeakReference(director)
        director.interactor = interactor
        director.ui = WeakReference(activity)
        director.router = Router(WeakReference(activity))

        activity.mRecyclerAdapter = ServiceAlertOverviewAdapter(
            model = null,
            WeakReference(director),
            Single.badgeLoader
        )

        return director
    }
}
