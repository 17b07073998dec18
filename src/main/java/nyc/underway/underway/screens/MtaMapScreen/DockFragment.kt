/*
 * Builds the dock of floating buttons shown over the map. The locate button reports to the host
 * activity through DockFragmentOutput, while the service-alert and settings buttons navigate
 * through a Router built around the activity. The router and output are both set up in
 * onCreateView before any listener is attached, so every click handler can rely on them.
 */
package nyc.underway.underway.screens.MtaMapScreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.lang.ref.WeakReference

import nyc.underway.underway.R
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.Meta.MetaAction
import nyc.underway.underway.core.AppRoute.ServiceAlert.ServiceAlertAction
import nyc.underway.underway.core.services.Router

class DockFragment : Fragment(){
    private lateinit var root : LinearLayout
    private lateinit var locateButton : FloatingActionButton
    private lateinit var serviceAlertButton : FloatingActionButton
    private lateinit var settingsButton : FloatingActionButton
    private lateinit var router: Router
    /**
     * The activity is held only weakly. Once it is collected, get() returns null and a locate tap
     * is dropped.
     */
    private lateinit var output: WeakReference<DockFragmentOutput>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        router = Router(WeakReference(activity))
        // The host activity must implement DockFragmentOutput, or this cast throws while the view
        // is being created.
        output = WeakReference(requireActivity() as DockFragmentOutput)
        root = inflater.inflate(R.layout.fragment_dock, container, false) as LinearLayout

        locateButton = root.findViewById(R.id.locate_button)
        locateButton.setOnClickListener {
            // With the safe call, a tap that arrives after the activity is gone does nothing.
            output.get()?.locateMeTapped()
        }

        serviceAlertButton = root.findViewById(R.id.service_alert_button)
        serviceAlertButton.setOnClickListener {
            router.routeTo(AppRoute.ServiceAlert(ServiceAlertAction.Overview))
        }

        settingsButton = root.findViewById(R.id.settings_button)
        settingsButton.setOnClickListener {
            router.routeTo(AppRoute.Meta(MetaAction.SettingsAndMore))
        }

        return root
    }
}
