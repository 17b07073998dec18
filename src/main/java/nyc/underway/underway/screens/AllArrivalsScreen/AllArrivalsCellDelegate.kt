/*
 * Receives taps on arrival cells, with the tapped trip's id, which may be null.
 */
package nyc.underway.underway.screens.AllArrivalsScreen

import nyc.underway.underway.core.models.feed.GtfsTripId

interface AllArrivalsCellDelegate {
    fun didTap(gtfsTripId: GtfsTripId?)
}
