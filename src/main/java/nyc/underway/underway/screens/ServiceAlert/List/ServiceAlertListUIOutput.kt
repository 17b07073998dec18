/*
 * Lifecycle and gesture events from the screen to the director, along with row taps.
 */
package nyc.underway.underway.screens.ServiceAlert.List

interface ServiceAlertListUIOutput: ServiceAlertListRowDelegate {
    fun viewDidLoad()
    fun didSwipeToRefresh()
    fun onDestroy()
}
