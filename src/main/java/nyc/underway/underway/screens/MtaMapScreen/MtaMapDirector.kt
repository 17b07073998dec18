/*
 * Coordinates the subway map screen: it receives taps and lifecycle events from the screen and
 * map-view events from the tapping map, asks the interactor for permission, location and tutorial
 * state, and sends the results back to the UI or to the router. The UI is held through a weak
 * reference, so every UI call is skipped once the screen is gone. The router, interactor and ui
 * fields are lateinit and must be set, as the module builder does, before any event arrives.
 */
package nyc.underway.underway.screens.MtaMapScreen

import java.lang.ref.WeakReference

import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.Meta.MetaAction
import nyc.underway.underway.core.AppRoute.ServiceAlert.ServiceAlertAction
import nyc.underway.underway.core.models.MapPoint
import nyc.underway.underway.core.services.MasterDataClient.models.MapTapResult
import nyc.underway.underway.core.services.Router
import nyc.underway.underway.screens.MtaMapScreen.mtamapview.TappingMapView

class MtaMapDirector : MtaMapUIOutput, MtaMapInteractorOutput, TappingMapView.Output {
    lateinit var router: Router
    lateinit var interactor: MtaMapInteractorInput
    lateinit var ui: WeakReference<MtaMapUIInput>

    override fun tileViewReadyForDefaultLocation() {
        // Centres the map on the fixed default point with no follow-up work, then shows the
        // tutorial toast only while the interactor still reports that tutorial as pending.
        ui.get()?.focus(defaultMapPoint) {}

        if (interactor.shouldShowTapStationOnMapToast()) {
            ui.get()?.showTapStationOnMapToast()
        }
    }

    override fun didTapServiceAlert() {
        router.routeTo(AppRoute.ServiceAlert(ServiceAlertAction.Overview))
    }

    override fun didTapSettingsAndMore() {
        router.routeTo(AppRoute.Meta(MetaAction.SettingsAndMore))
    }

    override fun didTapLocateMe() {
        locateDance()
    }

    /**
     * With permission, the interactor locates at once; otherwise the UI asks for permission, and a
     * grant comes back through locationPermissionGranted, which locates.
     */
    private fun locateDance() {
        if (interactor.hasLocationPermission()) {
            interactor.locate()
        } else {
            ui.get()?.requestLocationPermission()
        }
    }

    override fun locationPermissionGranted() {
        interactor.locate()
    }

    override fun locationPermissionDenied() {
    }

    /**
     * A null result from a failed lookup is ignored, so any open popover stays as it is.
     */
    override fun deliverNearest(mapTapResult: MapTapResult?) {
        mapTapResult?.let {
            ui.get()?.showPopover(mapTapResult)
        }
    }

    override fun onPause() {
        ui.get()?.hidePopover()
    }

    /**
     * Any zoom or scroll dismisses the popover.
     */
    override fun onScaleChanged(currentScale: Float, previousScale: Float) {
        ui.get()?.hidePopover()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        ui.get()?.hidePopover()
    }

    /**
     * Marks the tap-station tutorial as done on every tap that finds a location, even when the UI
     * is gone; the popover is toggled, so tapping while it is shown hides it instead of showing
     * the new result.
     */
    override fun locationFound(location: MapTapResult) {
        interactor.markTapStationOnMap()
        val ui = ui.get() ?: return
        if (ui.isShowingPopover()) {
            ui.hidePopover()
        } else {
            ui.showPopover(location)
        }
    }

    override fun locationNotFound() {
        ui.get()?.hidePopover()
    }

    companion object {
        val defaultMapPoint = MapPoint(241.526, 877.252)
    }
}
