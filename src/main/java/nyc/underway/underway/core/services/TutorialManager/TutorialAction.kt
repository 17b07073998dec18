/*
 * These constant names are used as preference keys, so renaming one resets its count.
 */
package nyc.underway.underway.core.services.TutorialManager

enum class TutorialAction {
    pullToRefresh,
    tapStationOnMap
}
