/*
 * Mediates between the screen and the interactor. viewDidLoad may show the pull-to-refresh hint,
 * then loads the station. Once the station is delivered, its name goes to the screen, and
 * direction labels and arrivals are loaded for its station id. A swipe records the tutorial action
 * and refreshes the feed, and each refresh notification reloads arrivals for the cached station.
 * The screen is held weakly, so results that arrive after it is gone are dropped.
 */
package nyc.underway.underway.screens.AllArrivalsScreen

import java.lang.ref.WeakReference

import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.models.MtaMapLocation
import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.feed.GtfsTripId
import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayDirectionLabelPair
import nyc.underway.underway.core.services.Router

class AllArrivalsDirector : AllArrivalsUIOutput, AllArrivalsInteractorOutput {
    lateinit var ui: WeakReference<AllArrivalsUIInput>
    lateinit var interactor: AllArrivalsInteractorInput
    lateinit var router: Router
    private val mtaMapLocationId: MtaMapLocationId
    private var mtaMapLocation: MtaMapLocation? = null
    private var directionLabelPair: UnderwayDirectionLabelPair? = null
    private var stationArrivals: StationArrivals? = null

    constructor(mtaMapLocationId: MtaMapLocationId) {
        this.mtaMapLocationId = mtaMapLocationId
    }

    // UI Output
    override fun viewDidLoad() {
        if (interactor.shouldShowPullToRefreshToast()) {
            ui.get()?.showPullToRefreshToast()
        }
        this.interactor.loadStation(this.mtaMapLocationId)
    }

    // Interactor Output
    override fun deliverStation(mtaMapLocation: MtaMapLocation?) {
        // With no station, nothing is shown or loaded. mtaMapLocation stays null, so later refresh
        // notifications also do nothing.
        if (mtaMapLocation == null) {
            return
        }
        this.mtaMapLocation = mtaMapLocation
        this.ui.get()?.displayStationName(mtaMapLocation.name)
        this.interactor.loadDirectionLabels(mtaMapLocation.underwayStationId)
        this.interactor.loadArrivals(mtaMapLocation.underwayStationId, null)
    }

    override fun deliverArrivals(stationArrivals: StationArrivals?) {
        // Null is still stored and forwarded, replacing whatever list the screen held.
        this.stationArrivals = stationArrivals
        this.ui.get()?.acceptStationArrivals(stationArrivals)
    }

    override fun deliverDirectionLabels(directionLabelPair: UnderwayDirectionLabelPair?) {
        this.directionLabelPair = directionLabelPair
        if (directionLabelPair != null) {
            this.ui.get()?.acceptDirectionLabels(
                    directionLabelPair.leftLabel,
                    directionLabelPair.rightLabel
            )
        }
    }

    /**
     * Arrivals are not reloaded here. The list changes only when a refresh notification reaches
     * deliverRefreshUiNotification.
     */
    override fun didSwipeToRefresh() {
        this.interactor.markPullToRefresh()
        this.interactor.refreshFeed()
    }

    override fun onDestroy() {
        interactor.unregisterUIRefreshNotification()
    }

    override fun didTap(gtfsTripId: GtfsTripId?) {
        // Cells without a trip id are ignored. Others open that trip's train screen.
        if (gtfsTripId == null) {
            return
        }
        val route = AppRoute.Train(gtfsTripId)
        this.router.routeTo(route)
    }

    override fun deliverRefreshUiNotification() {
        val mtaMapLocation = this.mtaMapLocation ?: return
        this.interactor.loadArrivals(mtaMapLocation.underwayStationId, null)
    }
}
