/*
 * Lifecycle and user events the popover view sends to its director.
 */
package nyc.underway.underway.screens.MtaMapScreen.popover

interface PopoverUIOutput {
    fun didLoad()
    fun didSwipeToRefresh()
    fun tappedSeeMoreArrivals()
    fun onDestroy()
}
