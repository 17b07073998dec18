/*
 * Hosts the subway map screen. It builds a director, creates a tiled map view whose tiles are read
 * from assets, and carries out the director's view commands: focusing, popovers, tutorial toast,
 * location permission and dock side. Map taps reach the director through the map view's weak
 * output, and the dock's locate tap is forwarded the same way. Background Timer tasks poll the map
 * for layout completion and for the end of a slide, then hop back to the UI thread where needed.
 */
package nyc.underway.underway.screens.MtaMapScreen

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentContainerView
import androidx.preference.PreferenceManager

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.schedule

import nyc.underway.underway.R
import nyc.underway.underway.core.models.MapPoint
import nyc.underway.underway.core.services.MasterDataClient.models.MapTapResult
import nyc.underway.underway.core.services.TutorialManager.TutorialAction
import nyc.underway.underway.screens.MtaMapScreen.mtamapview.MtaMapConstants.fullHeight
import nyc.underway.underway.screens.MtaMapScreen.mtamapview.MtaMapConstants.fullWidth
import nyc.underway.underway.screens.MtaMapScreen.mtamapview.MtaMapConstants.tileSize
import nyc.underway.underway.screens.MtaMapScreen.mtamapview.TappingMapView
import nyc.underway.underway.screens.MtaMapScreen.popover.PopoverFragment
import nyc.underway.underway.ui.TutorialToast

import ovh.plrapps.mapview.MapViewConfiguration
import ovh.plrapps.mapview.core.TileStreamProvider

class MtaMapActivity : AppCompatActivity(), MtaMapUIInput, DockFragmentOutput {
    /**
     * The director is assigned first in onCreate, and onPause and every callback assume it is
     * initialized.
     */
    internal lateinit var director: MtaMapUIOutput
    private lateinit var mapContainer: RelativeLayout
    internal lateinit var mapView : TappingMapView

    // Popover
    private var popoverFragment: PopoverFragment? = null

    override fun onPause() {
        super.onPause()
        director.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is built before the map view, because the map's output points at it.
        director = MtaMapModuleBuilder().build(this)
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.mta_map_screen)
        mapContainer = findViewById(R.id.map_container)

        // Set up the map view.
        val mapView = TappingMapView(this)
        mapView.output = WeakReference(director)
        mapView.id = R.id.map_view
        // Tile paths follow zoom/row/col. For example, zoom 3, row 2, col 5 opens
        // "tiles/3/2/5.webp".
        val tileStreamProvider = TileStreamProvider { row, col, zoomLvl ->
            assets.open("tiles/" + zoomLvl + "/" + row + "/" + col + ".webp")
        }
        mapView.setBackgroundColor(resources.getColor(R.color.colorOffbarBackground, theme))
        // The map starts at half scale.
        mapView.configure(MapViewConfiguration(7, fullWidth, fullHeight, tileSize, tileStreamProvider)
            .setStartScale(0.5f)
        )
        // Bounds match the full pixel size, so map coordinates line up one-to-one with the
        // full-size pixel grid.
        mapView.defineBounds(0.0, 0.0, fullWidth.toDouble(), fullHeight.toDouble())
        this.mapView = mapView
        mapContainer.addView(mapView)
        // Polls every 5 ms, starting after 1 ms, on the timer's background thread. Once layout
        // completes, the director is asked to move to the default location only if the map is
        // still at offset 0,0. The task then cancels itself either way. Note that the director is
        // called from the timer thread, not the main thread.
        Timer().schedule(object: TimerTask(){
            override fun run() {
                if (mapView.isLayoutCompleted()) {
                    if (mapView.offsetX == 0 && mapView.offsetY == 0) {
                        director.tileViewReadyForDefaultLocation()
                    }
                    cancel()
                }
            }
        },1, 5)
    }

    override fun onResume() {
        super.onResume()
        updateDockPositions()
    }

    override fun requestLocationPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 matches the one used in requestLocationPermission. Only the first result,
        // coarse location, is checked, and an empty result counts as denied.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                director.locationPermissionGranted()
            } else {
                director.locationPermissionDenied()
            }
        }
    }

    override fun focus(point: MapPoint, completion: () -> Unit) {
        // The map move runs on the UI thread. The timer then polls every 5 ms until the map stops
        // sliding, and runs completion back on the UI thread exactly once.
        runOnUiThread{
            mapView.focus(point)
            Timer().schedule(object: TimerTask(){
                override fun run() {
                    if (!mapView.isSliding) {
                        runOnUiThread {
                            completion()
                        }
                        cancel()
                    }
                }
            },1, 5)
        }
    }

    override fun showTapStationOnMapToast() {
        // Waits one second before showing the toast. Because Timer runs off the main thread, the
        // toast is posted back to it.
        Timer().schedule(1000){
            runOnUiThread {
                TutorialToast(this@MtaMapActivity).show(TutorialAction.tapStationOnMap)
            }
        }
    }

    override fun hidePopover() {
        // The field is cleared before the removal, so isShowingPopover is false immediately and a
        // repeated call does nothing. If the fragment manager is destroyed or the activity is
        // finishing, the reference is still dropped but no transaction is committed.
        val popoverFragment = popoverFragment
        if (popoverFragment != null) {
            this.popoverFragment = null
            if (!supportFragmentManager.isDestroyed && !isFinishing) {
                supportFragmentManager.beginTransaction().remove(popoverFragment).commit();
            }
        }
    }

    override fun showPopover(location: MapTapResult) {
        // Removing any current popover first keeps at most one popover tracked.
        hidePopover()
        val popoverFragment = PopoverFragment(location, mapView)
        this.popoverFragment = popoverFragment
        if (!supportFragmentManager.isDestroyed && !isFinishing) {
            supportFragmentManager.beginTransaction().add(R.id.map_container, popoverFragment, "popover tag").commit();
        }
        // Pans to the tapped place, and makes the popover's view visible only once sliding stops.
        // If the fragment has no view yet at that moment, its visibility is left unchanged.
        focus(location.center) {
            popoverFragment.view?.visibility = View.VISIBLE
        }
    }

    override fun isShowingPopover(): Boolean {
        return popoverFragment != null
    }

    fun updateDockPositions() {
        // This is read on every resume, so a side chosen in settings takes effect when the user
        // returns.
        val sp = PreferenceManager.getDefaultSharedPreferences(this);
        val newPosition = DockPosition.load(sp)
        moveDockTo(newPosition)
    }

    override fun moveDockTo(newPosition: DockPosition) {
        val container = findViewById<FragmentContainerView>(R.id.dock_container)
        val layoutParams = container.layoutParams as RelativeLayout.LayoutParams;
        // Exactly one alignment rule is kept. Removing the opposite rule matters because leaving
        // both would pin both edges of the container.
        if (newPosition is DockPosition.Left) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else if (newPosition is DockPosition.Right) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        // Reassigning the params makes the container lay itself out again with the new rule.
        container.layoutParams = layoutParams
    }

    //Dock Fragment Output Methods
    override fun locateMeTapped() {
        director.didTapLocateMe()
    }
}
