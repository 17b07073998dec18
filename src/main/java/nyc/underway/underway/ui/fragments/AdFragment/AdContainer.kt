/*
 * Shows a banner slot that starts as a donate button and flips to an ad once one loads. onAttach
 * parses the launching activity's intent URI into a route, which later picks the ad unit.
 * onCreateView inflates the flipper, wires the button, then builds, appends and loads the AdView,
 * and onDestroyView destroys that AdView.
 */
package nyc.underway.underway.ui.fragments.AdFragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import nyc.underway.underway.R
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.ExternalURL

class AdContainer : Fragment()
{
    var appRoute: AppRoute? = null
    lateinit var adView: AdView
    lateinit var flipper: ViewFlipper
    lateinit var donateButton: Button

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val intent = activity?.intent
        appRoute = AppRoute.parse(intent?.data)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ad_container, container, false)
        // The layout root must be a ViewFlipper, or this cast throws.
        flipper = view as ViewFlipper
        donateButton = flipper.findViewById(R.id.donate_button)

        // The button is already in the layout, so it sits before the ad appended in setupAdView,
        // and the flipper shows it until showNext runs.
        this.setupDonateButton()
        this.setupAdView(requireContext())

        return flipper
    }

    override fun onDestroyView() {
        adView.destroy()
        super.onDestroyView()
    }

    private fun setupAdView(context: Context) {
        adView = AdView(context)
        // Uses the route parsed in onAttach, so a null route gets the fallback unit.
        adView.adUnitId = adUnitId(appRoute)
        adView.adSize = AdSize.BANNER
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Swap the donate button out for the ad once it has loaded
                if (flipper.currentView is Button) {
                    flipper.showNext()
                }
            }
        }

        flipper.addView(adView)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun setupDonateButton() {
        donateButton.setOnClickListener() {
            ExternalURL.kofi.open(context)
        }
    }
}
