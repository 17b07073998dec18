/*
 * User and lifecycle events the train view reports.
 */
package nyc.underway.underway.screens.TrainScreen

interface TrainUIOutput {
	fun viewDidLoad()
	fun didSwipeToRefresh()
	fun didTapShare()
	fun onDestroy()
}
