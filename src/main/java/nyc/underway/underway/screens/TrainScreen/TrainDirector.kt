/*
 * Sits between the train screen and its interactor. viewDidLoad asks for the trip and, at once,
 * shows the id and any route taken from the trip id. The interactor answers through
 * deliverTripPageInfo, which shows either the missing state or route, destination and arrivals.
 * Swipes and refresh notifications both cause another load. ui, interactor, router and
 * destinationPresenter must all be set before viewDidLoad. ui is weak, so display calls do nothing
 * once the screen is gone.
 */
package nyc.underway.underway.screens.TrainScreen

import java.lang.ref.WeakReference

import nyc.underway.underway.core.models.feed.GtfsTripId
import nyc.underway.underway.core.services.ApiClient.models.TripPageInfo
import nyc.underway.underway.core.services.Router
import nyc.underway.underway.screens.TrainScreen.presenters.DestinationPresenter
import nyc.underway.underway.screens.TrainScreen.presenters.TrainIdPresenter

class TrainDirector(val gtfsTripId: GtfsTripId
) : TrainUIOutput, TrainInteractorOutput {

    lateinit var ui: WeakReference<TrainUIInput>

    lateinit var interactor: TrainInteractorInput
    lateinit var router: Router

    lateinit var destinationPresenter: DestinationPresenter

    private var tripPageInfo: TripPageInfo? = null

    override fun viewDidLoad() {
        interactor.loadTrain(gtfsTripId)

        this.ui.get()?.displayTrainID(TrainIdPresenter(gtfsTripId).getString())
        // The route in the trip id can be null. When present, it is shown early and later replaced
        // by the route at 265.
        gtfsTripId.route?.let {
            this.ui.get()?.displayRoute(it)
        }
    }

    override fun didSwipeToRefresh() {
        // The refresh is marked as pull-to-refresh before the feed refresh is started.
        interactor.markPullToRefresh()
        interactor.refreshFeed()
    }

    override fun onDestroy() {
        interactor.unregisterUIRefreshNotification()
    }

    override fun didTapShare() {
        router.shareTrain(gtfsTripId)
    }

    override fun deliverRefreshUiNotification() {
        interactor.loadTrain(gtfsTripId)
    }

    override fun deliverTripPageInfo(tripPageInfo: TripPageInfo?) {
        this.tripPageInfo = tripPageInfo

        // A null result means the trip was not found, so the screen switches to its missing-train
        // view.
        if (tripPageInfo == null) {
            this.ui.get()?.displayMissingTrain()
            return
        }

        this.ui.get()?.displayRoute(tripPageInfo.train.route)
        this.ui.get()?.displayDestination(this.destinationPresenter.string(tripPageInfo))
        this.ui.get()?.displayTrainArrivals(tripPageInfo.tripArrivals)
    }

}
