/*
 * Wraps the fused location provider in a weak context. It offers a permission check and a one-shot
 * location request. Each locate call registers its own callback, and that callback unregisters
 * itself after the first result. When the context is gone or permission is missing, locate returns
 * without ever calling back.
 */
package nyc.underway.underway.core.services.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import java.lang.ref.WeakReference

class LocationService(val context: WeakReference<Context>) {

    /**
     * Requires both coarse and fine location permissions to be granted. It answers false once the
     * context has been collected.
     */
    val hasLocationPermission: Boolean
        get() {
            val context = context.get() ?: return false
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * The context must still be alive when the service is constructed; otherwise the !! throws.
     */
    private val fused = LocationServices.getFusedLocationProviderClient(context.get()!!)
    /**
     * Balanced-power accuracy, with updates limited to movements of at least one metre.
     */
    private val request = LocationRequest.create()
        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        .setSmallestDisplacement(1F)

    fun locate(callback: (Location) -> Unit) {
        val context = context.get() ?: return
        // Here either permission is enough to proceed, unlike hasLocationPermission, which needs
        // both.
        if (
            ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Updates are delivered on the main thread; the first one removes the request, so each call
        // gives a single fix.
        fused.requestLocationUpdates(
            request,
            object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    fused.removeLocationUpdates(this)
                    callback(locationResult.lastLocation)
                }
            },
            Looper.getMainLooper()
        )
    }
}
