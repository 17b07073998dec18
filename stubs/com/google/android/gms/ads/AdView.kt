// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a plain empty view that never
// fills an ad, so loadAd does nothing and onAdLoaded is never called.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdView(context: Context) : View(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener = AdListener()

    fun loadAd(request: AdRequest) {}

    /** Nothing was loaded, so there is nothing to release. */
    fun destroy() {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor() {
    companion object {
        @JvmField
        val BANNER = AdSize()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
}
