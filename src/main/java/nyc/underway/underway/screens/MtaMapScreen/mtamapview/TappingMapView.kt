/*
 * Turns single taps into MapPoints, looks up what was tapped on a background thread, and reports
 * the result on the main thread to a weakly held Output. Scroll and scale changes from the MapView
 * base go to the same listener, with scrolls skipped while isSliding is set. focus goes the other
 * way, from a MapPoint to a slide target.
 */
package nyc.underway.underway.screens.MtaMapScreen.mtamapview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent

import androidx.preference.PreferenceManager

import java.lang.ref.WeakReference
import java.util.concurrent.Executors

import nyc.underway.underway.core.models.MapPoint
import nyc.underway.underway.core.models.TransitSystem
import nyc.underway.underway.core.services.MasterDataClient.models.MapTapResult
import nyc.underway.underway.core.services.Single
import nyc.underway.underway.screens.MtaMapScreen.mtamapview.MtaMapConstants.factor

import ovh.plrapps.mapview.MapView

class TappingMapView(context: Context) : MapView(context), MtaMapViewInput {
    interface Output {
        fun locationFound(location: MapTapResult)
        fun locationNotFound()
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onScaleChanged(currentScale: Float, previousScale: Float)
    }

    /**
     * Held weakly so the view never keeps its listener alive; callbacks are dropped while it is
     * empty.
     */
    var output: WeakReference<Output?> = WeakReference(null)

    /**
     * With scrollX 900, tap x 0, offsetX 0 and scale 1.0, the MapPoint x is 900 / 1 / 9 = 100.
     */
    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        // Go from the current view's space to the map's space, then de-scale from the actual map size to the MapPoint one
        val mapPoint = MapPoint(
            (scrollX + event.x.toInt() - offsetX) / scale / factor,
            (scrollY + event.y.toInt() - offsetY) / scale / factor
        )

        // Each tap gets its own single-thread executor, so the lookup runs off the UI thread.
        // shutdown after execute still lets the queued task finish.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val mapTapResult = Single.masterDataClient.mapTapResult(
                mapPoint,
                TransitSystem.load(PreferenceManager.getDefaultSharedPreferences(context))
            )

            // Listeners touch views, so results are posted to the main looper. A null result means
            // nothing was found at that point.
            Handler(Looper.getMainLooper()).post {
                if (mapTapResult == null) {
                    output.get()?.locationNotFound()
                } else {
                    output.get()?.locationFound(mapTapResult)
                }
            }
        }
        executor.shutdown()

        return super.onSingleTapConfirmed(event)
    }

    /**
     * True once either dimension is nonzero, which means the view has been measured.
     */
    fun isLayoutCompleted(): Boolean {
        return width != 0 || height != 0
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (!isSliding) {
            output.get()?.onScrollChanged(l, t, oldl, oldt)
        }
    }

    override fun onScaleChanged(currentScale: Float, previousScale: Float) {
        super.onScaleChanged(currentScale, previousScale)
        output.get()?.onScaleChanged(currentScale, previousScale)
    }

    /**
     * Converts the point to pixels at the current zoom, lets focusedIn adjust it for width and
     * height, then slides there.
     */
    override fun focus(point: MapPoint) {
        val pointAtCurrentZoom = scaledPointAtCurrentZoom(point)
        val newPoint = pointAtCurrentZoom.focusedIn(width, height)
        slideTo(newPoint.x.toInt(), newPoint.y.toInt())
    }

    /**
     * Passes the point through scaledBy with factor and then with scale, the same two divisors a
     * tap goes through.
     */
    fun scaledPointAtCurrentZoom(point: MapPoint): MapPoint {
        return point.scaledBy(factor).scaledBy(scale.toDouble())
    }
}
