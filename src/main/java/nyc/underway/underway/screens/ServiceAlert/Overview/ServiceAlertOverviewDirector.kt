/*
 * Turns screen events into interactor calls, and interactor results into UI calls. The module
 * builder sets all three fields before the activity calls in. The UI is held weakly, so results
 * that arrive after the activity is gone are dropped.
 */
package nyc.underway.underway.screens.ServiceAlert.Overview

import java.lang.ref.WeakReference
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.ServiceAlert.ServiceAlertAction
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertFilter
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertOverview
import nyc.underway.underway.core.services.ApiClient.models.UnderwayTrunk
import nyc.underway.underway.core.services.Router

class ServiceAlertOverviewDirector : ServiceAlertOverviewUIOutput, ServiceAlertOverviewInteractorOutput {
    lateinit var ui: WeakReference<ServiceAlertOverviewUIInput>
    lateinit var interactor: ServiceAlertOverviewInteractorInput
    lateinit var router: Router

    override fun viewDidLoad() {
        if (interactor.shouldShowPullToRefreshToast()) {
            ui.get()?.showPullToRefreshToast()
        }
        interactor.loadOverview()
    }

    override fun didSwipeToRefresh() {
        // The tutorial action is recorded before the download is started; both run off the main
        // thread.
        interactor.markPullToRefresh()
        interactor.refreshFeed()
    }

    override fun onDestroy() {
        interactor.unregisterUIRefreshNotification()
    }

    /**
     * Opens the alert list filtered to the tapped trunk.
     */
    override fun didTap(trunk: UnderwayTrunk) {
        router.routeTo(
            AppRoute.ServiceAlert(action = ServiceAlertAction.List(filter = ServiceAlertFilter.Trunk(trunk)))
        )
    }

    override fun deliver(overview: ServiceAlertOverview?) {
        ui.get()?.display(overview)
    }

    /**
     * A refresh broadcast reloads the overview, and the result comes back through deliver.
     */
    override fun deliverRefreshUiNotification() {
        interactor.loadOverview()
    }
}
