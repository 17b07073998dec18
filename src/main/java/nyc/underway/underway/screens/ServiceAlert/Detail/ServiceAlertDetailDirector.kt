/*
 * Relays between the activity and the interactor. Screen events become interactor calls, and
 * loaded alerts go back to the UI through a weak reference, so they are dropped once the activity
 * is gone. A swipe refresh only starts a feed download; the alert reloads when the refresh
 * notification reaches deliverRefreshUiNotification.
 */
package nyc.underway.underway.screens.ServiceAlert.Detail

import java.lang.ref.WeakReference
import nyc.underway.underway.core.models.feed.ServiceAlert

class ServiceAlertDetailDirector(private val serviceAlertId: ServiceAlert.Id) :
    ServiceAlertDetailInteractorOutput,
    ServiceAlertDetailUIOutput {

    lateinit var interactor: ServiceAlertDetailInteractorInput
    lateinit var ui: WeakReference<ServiceAlertDetailUIInput>


    // ### ServiceAlertDetailUIOutput
    override fun viewDidLoad() {
        if (interactor.shouldShowPullToRefreshToast()) {
            ui.get()?.showPullToRefreshToast()
        }

        interactor.loadServiceAlert(serviceAlertId)
    }

    override fun didSwipeToRefresh() {
        interactor.markPullToRefresh()
        interactor.refreshFeed()
    }

    override fun onDestroy() {
        interactor.unregisterUIRefreshNotification()
    }


    // ### ServiceAlertDetailInteractorOutput
    override fun deliver(serviceAlert: ServiceAlertDetailModel?) {
        ui.get()?.deliver(serviceAlert)
    }

    override fun deliverRefreshUiNotification() {
        interactor.loadServiceAlert(serviceAlertId)
    }
}
