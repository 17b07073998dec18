/*
 * What the director can ask the activity to show.
 */
package nyc.underway.underway.screens.ServiceAlert.Detail

interface ServiceAlertDetailUIInput {
    fun showPullToRefreshToast()
    fun deliver(serviceAlert: ServiceAlertDetailModel?)
}
