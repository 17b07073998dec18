/*
 * Fills a padded horizontal bar with a title, route badges, or both, as set by a UWNavBarModel.
 * onCreateView builds the empty bar. onViewCreated derives a model from the route in the
 * activity's intent and renders it, and deliver lets other code swap in a new model later. Each
 * render clears the bar and rebuilds its children in the order the model variant names.
 */
package nyc.underway.underway.ui.fragments.Nav

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.fragment.app.Fragment
import nyc.underway.underway.R
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.Meta.MetaAction
import nyc.underway.underway.core.AppRoute.ServiceAlert.ServiceAlertAction

class UWNavBar : Fragment()
{
    /**
     * This placeholder is replaced in onViewCreated before it is ever drawn.
     */
    private var model: UWNavBarModel = UWNavBarModel.Text("Loading...")
    /**
     * Set only in onCreateView, so calling update or deliver before then throws.
     */
    private lateinit var linearLayout : LinearLayout

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val linearLayout = LinearLayout(this.context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Converts 8 dp to pixels with the same rounding as dpAsPixels; at density 2.0 this gives
        // 16.5, which truncates to 16 px.
        val padding = (8 * resources.displayMetrics.density + 0.5f).toInt()
        linearLayout.setPadding(padding, padding, padding, padding)
        linearLayout.gravity = Gravity.CENTER_VERTICAL
        linearLayout.setBackgroundColor(resources.getColor(R.color.colorBarBackground, this.requireContext().theme))

        this.linearLayout = linearLayout
        return linearLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val intent = activity?.intent
        val appRoute = AppRoute.parse(intent?.data)

        // A URI that does not parse into a route labels the bar "Unknown".
        model = when (appRoute) {
            null -> {
                UWNavBarModel.Text("Unknown")
            }
            else -> {
                this.navBarModel(appRoute)
            }
        }
        this.update()
    }

    /**
     * Must be called after onCreateView, because update writes into linearLayout.
     */
    fun deliver(model: UWNavBarModel) {
        this.model = model
        this.update()
    }

    /**
     * Only service alert and meta routes get a specific label; every other route falls back to
     * "Unknown".
     */
    fun navBarModel(appRoute : AppRoute) : UWNavBarModel {
        return when (appRoute) {
            is AppRoute.ServiceAlert -> {
                when (val action = appRoute.action) {
                    is ServiceAlertAction.Overview -> {
                        UWNavBarModel.Text("Service Alert Overview")
                    }
                    is ServiceAlertAction.List -> {
                        // A filtered alert list uses the filter's own title-and-badges model.
                        action.filter.navbarModel()
                    }
                    is ServiceAlertAction.Detail -> {
                        // An alert detail shows the raw alert ID as its title.
                        UWNavBarModel.Text(action.serviceAlertId.string)
                    }
                }
            }
            is AppRoute.Meta -> {
                when (appRoute.action) {
                    is MetaAction.InAppPurchase -> {
                        UWNavBarModel.Text("Subscription")
                    }
                    is MetaAction.SettingsAndMore -> {
                        UWNavBarModel.Text("Settings")
                    }
                }
            }
            else -> {
                UWNavBarModel.Text("Unknown")
            }
        }
    }

    private fun update() {
        // Clearing first makes repeated deliver calls replace the contents rather than append to
        // them.
        this.linearLayout.removeAllViews()
        when (val model = this.model) {
            is UWNavBarModel.Text -> {
                this.linearLayout.addView(this.textView(model.text))
            }
            is UWNavBarModel.Badges -> {
                this.linearLayout.addView(
                        createMultibadgeView(this.requireContext(), model.routes, 40)
                )

            }
            is UWNavBarModel.TextAndBadges -> {
                this.linearLayout.addView(this.textView(model.text))
                this.linearLayout.addView(this.space())
                this.linearLayout.addView(
                        createMultibadgeView(this.requireContext(), model.routes, 40)
                )
            }
            is UWNavBarModel.BadgesAndText -> {
                this.linearLayout.addView(
                        createMultibadgeView(this.requireContext(), model.routes, 40)
                )
                this.linearLayout.addView(this.space())
                this.linearLayout.addView(this.textView(model.text))
            }
        }
    }

    /**
     * Gives a 10 dp gap between the title and the badges, whichever comes first.
     */
    private fun space() : Space {
        val space = Space(this.context)
        space.layoutParams = LinearLayout.LayoutParams(
            this.requireContext().dpAsPixels(10),
            this.requireContext().dpAsPixels(10)
        )
        return space
    }

    private fun textView(text: String): TextView {
        val textView = TextView(this.context)
        textView.setTextColor(this.requireContext().getColor(R.color.colorBarForeground))
        textView.text = text
        textView.textSize = 20f
        textView.gravity = Gravity.CENTER_VERTICAL
        return textView
    }
}
