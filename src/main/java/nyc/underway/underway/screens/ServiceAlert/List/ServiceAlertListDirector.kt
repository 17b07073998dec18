/*
 * Sits between the screen, the interactor and the router. It loads the list when the view loads
 * and reloads it whenever the interactor passes on a UI refresh notification. Every load uses the
 * filter fixed at construction. Taps become detail routes for the tapped alert.
 */
package nyc.underway.underway.screens.ServiceAlert.List

import java.lang.ref.WeakReference

import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.ServiceAlert.ServiceAlertAction
import nyc.underway.underway.core.models.feed.ServiceAlert
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertFilter
import nyc.underway.underway.core.services.Router

class ServiceAlertListDirector(
    private val serviceAlertFilter: ServiceAlertFilter
): ServiceAlertListUIOutput, ServiceAlertListInteractorOutput {

    /**
     * The module builder sets all three before the activity calls in, and reading them unset
     * throws.
     */
    lateinit var ui: WeakReference<ServiceAlertListUIInput>
    lateinit var interactor: ServiceAlertListInteractor
    lateinit var router: Router

    override fun viewDidLoad() {
        // The toast shows only while the tutorial manager still reports that the pull-to-refresh
        // tutorial is needed.
        if (interactor.shouldShowPullToRefreshToast()) {
            ui.get()?.showPullToRefreshToast()
        }

        interactor.loadList(serviceAlertFilter)
    }

    /**
     * This records the gesture and downloads the feed. The list reloads later, when the UI refresh
     * notification arrives.
     */
    override fun didSwipeToRefresh() {
        interactor.markPullToRefresh()
        interactor.refreshFeed()
    }

    /**
     * The refresh receiver stays registered until this call, so the activity must forward its own
     * onDestroy here.
     */
    override fun onDestroy() {
        interactor.unregisterUIRefreshNotification()
    }

    override fun didTap(serviceAlertId: ServiceAlert.Id) {
        router.routeTo(AppRoute.ServiceAlert(ServiceAlertAction.Detail(serviceAlertId)))
    }

    /**
     * The UI is held weakly, so a result that arrives after the activity is collected is dropped.
     */
    override fun deliver(serviceAlerts: List<ServiceAlert.ListItem>?) {
        ui.get()?.deliver(serviceAlerts)
    }

    override fun deliverRefreshUiNotification() {
        interactor.loadList(serviceAlertFilter)
    }
}
