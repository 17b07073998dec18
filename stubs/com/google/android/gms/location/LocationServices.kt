// Stand-in for Google Play services fused location (com.google.android.gms.location), which is a
// Play services host service: it hands on to Android's own LocationManager, so a location the
// device reports on the GPS or network provider reaches the callback on the given looper.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /**
     * Posts the newest last known location, if any, then registers for updates on every
     * provider the device has of GPS and network.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { it in manager.allProviders }
        providers.mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.elapsedRealtimeNanos }
            ?.let { Handler(looper).post { callback.onLocationResult(LocationResult(it)) } }
        val listener = LocationListener { callback.onLocationResult(LocationResult(it)) }
        listeners[callback] = listener
        providers.forEach {
            manager.requestLocationUpdates(it, 0L, request.smallestDisplacement, listener, looper)
        }
    }

    /** Stops the updates that requestLocationUpdates registered for this callback. */
    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
    }
}

class LocationRequest private constructor() {
    internal var smallestDisplacement = 0F

    /** Ignored: updates come from every provider requestLocationUpdates finds. */
    fun setPriority(priority: Int) = this

    fun setSmallestDisplacement(meters: Float) = apply { smallestDisplacement = meters }

    companion object {
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create() = LocationRequest()
    }
}

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

class LocationResult internal constructor(val lastLocation: Location)
