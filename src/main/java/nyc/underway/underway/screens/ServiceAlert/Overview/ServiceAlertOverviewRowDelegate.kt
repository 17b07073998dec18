/*
 * Receives the trunk of a tapped overview row; the adapter holds it weakly.
 */
package nyc.underway.underway.screens.ServiceAlert.Overview

import nyc.underway.underway.core.services.ApiClient.models.UnderwayTrunk

interface ServiceAlertOverviewRowDelegate {
    fun didTap(trunk: UnderwayTrunk)
}
