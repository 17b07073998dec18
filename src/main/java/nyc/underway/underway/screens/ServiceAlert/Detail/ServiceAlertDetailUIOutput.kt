/*
 * Screen lifecycle and gesture events the activity reports to the director.
 */
package nyc.underway.underway.screens.ServiceAlert.Detail

interface ServiceAlertDetailUIOutput {
    fun viewDidLoad()
    fun didSwipeToRefresh()
    fun onDestroy()
}
