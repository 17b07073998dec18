/*
 * Callback from the dock to its host activity for locate taps.
 */
package nyc.underway.underway.screens.MtaMapScreen

interface DockFragmentOutput {
    fun locateMeTapped()
}
