/*
 * Callbacks from the interactor carrying a loaded alert or a refresh notice.
 */
package nyc.underway.underway.screens.ServiceAlert.Detail

interface ServiceAlertDetailInteractorOutput {
    fun deliver(serviceAlert: ServiceAlertDetailModel?)
    fun deliverRefreshUiNotification()
}
