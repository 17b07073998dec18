/*
 * Screen events from the view, plus cell taps from the delegate.
 */
package nyc.underway.underway.screens.AllArrivalsScreen

interface AllArrivalsUIOutput : AllArrivalsCellDelegate {
    fun viewDidLoad()
    fun didSwipeToRefresh()
    fun onDestroy()
}
