/*
 * Assembles the all-arrivals screen for a station route. It builds a director, an interactor fed
 * by shared services from Single, a router and the activity's recycler adapter, and links them
 * mostly through weak references. Any non-station route returns null and sets nothing on the
 * activity.
 */
package nyc.underway.underway.screens.AllArrivalsScreen

import java.lang.ref.WeakReference

import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.services.Router
import nyc.underway.underway.core.services.Single

class AllArrivalsModuleBuilder(val route: AppRoute?) {
    fun build(activity: AllArrivalsActivity): AllArrivalsDirector? =
        if (route is AppRoute.Station) {
            val director = AllArrivalsDirector(route.mtaMapLocationId)
            val interactor = AllArrivalsInteractor(
                Single.dateProvider,
                Single.weakMasterDataClient(),
                Single.weakApiClient(),
                Single.weakPathApiClient(),
                Single.weakUnderwayFeedDownloader(),
                Single.notificationCenter,
                Single.tutorialManager
            )
            // The interactor points back at the director weakly, while the director holds the
            // interactor strongly, so the director keeps the interactor alive.
            interactor.output = WeakReference(director)
            director.interactor = interactor
            director.ui = WeakReference(activity)
            director.router = Router(WeakReference(activity))
            activity.mRecyclerAdapter = ArrivalsAdapter(
                model = null,
                delegate = WeakReference(director),
                dateProvider = Single.dateProvider,
                badgeLoader = Single.badgeLoader
            )
            director
        } else {
            null
        }
}
