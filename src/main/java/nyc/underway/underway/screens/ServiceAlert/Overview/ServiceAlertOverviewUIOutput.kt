/*
 * Declares the callbacks the service alert overview screen sends to its handler.
 */
package nyc.underway.underway.screens.ServiceAlert.Overview

interface ServiceAlertOverviewUIOutput : ServiceAlertOverviewRowDelegate {

    fun viewDidLoad()

    fun didSwipeToRefresh()
    fun onDestroy()

}
