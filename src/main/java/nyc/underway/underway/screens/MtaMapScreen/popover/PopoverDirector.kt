/*
 * Coordinates a station popover. The UI reports lifecycle and user events, the director asks the
 * interactor for data, and delivered results go back to the weakly held UI. Loading runs in a
 * fixed order: the tapped location's id loads the station, and only a non-null station triggers
 * the requests for direction labels and arrivals. The station is kept so that refresh
 * notifications can reload arrivals, and those notifications are ignored until it arrives. Taps on
 * trips and the see-more button route through the router.
 */
package nyc.underway.underway.screens.MtaMapScreen.popover

import java.lang.ref.WeakReference

import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.Station.StationAction
import nyc.underway.underway.core.models.MtaMapLocation
import nyc.underway.underway.core.models.feed.GtfsTripId
import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.MasterDataClient.models.MapTapResult
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayDirectionLabelPair
import nyc.underway.underway.core.services.Router
import nyc.underway.underway.screens.AllArrivalsScreen.AllArrivalsCellDelegate
import nyc.underway.underway.screens.AllArrivalsScreen.AllArrivalsInteractorInput
import nyc.underway.underway.screens.AllArrivalsScreen.AllArrivalsInteractorOutput

class PopoverDirector(val location: MapTapResult): PopoverUIOutput, AllArrivalsInteractorOutput, AllArrivalsCellDelegate {
    /**
     * These lateinit fields are set by PopoverModuleBuilder before the director is returned, and
     * touching them earlier throws.
     */
    lateinit var interactor: AllArrivalsInteractorInput
    lateinit var ui: WeakReference<PopoverUIInput?>
    lateinit var router: Router
    private var limit: Int? = null
    /**
     * Null until deliverStation gets a station, and deliverRefreshUiNotification does nothing
     * while it is null.
     */
    private var mtaMapLocation: MtaMapLocation? = null

    override fun didLoad() {
        interactor.loadStation(location.mtaMapLocation.id)
    }

    override fun tappedSeeMoreArrivals() {
        router.routeTo(AppRoute.Station(
            location.mtaMapLocation.id,
            StationAction.AllArrivals))
    }

    override fun didSwipeToRefresh() {
        interactor.refreshFeed()
    }

    /**
     * Unregistering stops refresh notifications from reaching this director once the view is gone.
     */
    override fun onDestroy() {
        interactor.unregisterUIRefreshNotification()
    }

    override fun deliverStation(mtaMapLocation: MtaMapLocation?) {
        // A null station ends the chain, so direction labels and arrivals are never requested.
        mtaMapLocation ?: return

        this.mtaMapLocation = mtaMapLocation
        ui.get()?.displayStationName(mtaMapLocation.name)
        interactor.loadDirectionLabels(mtaMapLocation.underwayStationId)
        interactor.loadArrivals(mtaMapLocation.underwayStationId, limit)
    }

    override fun deliverArrivals(stationArrivals: StationArrivals?) {
        ui.get()?.acceptStationArrivals(stationArrivals)
    }

    override fun deliverRefreshUiNotification() {
        val mtaMapLocation = mtaMapLocation ?: return

        interactor.loadArrivals(mtaMapLocation.underwayStationId, limit)
    }

    override fun deliverDirectionLabels(directionLabelPair: UnderwayDirectionLabelPair?) {
        directionLabelPair?.let {
            ui.get()?.acceptDirectionLabels(it.leftLabel, it.rightLabel)
        }
    }

    /**
     * Rows without a trip id are ignored.
     */
    override fun didTap(gtfsTripId: GtfsTripId?) {
        gtfsTripId ?: return

        router.routeTo(AppRoute.Train(gtfsTripId))
    }
}
