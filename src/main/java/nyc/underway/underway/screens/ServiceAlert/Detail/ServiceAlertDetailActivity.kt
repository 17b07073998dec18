/*
 * Shows one service alert. onCreate builds the director from the launching intent's route, binds
 * the views and calls viewDidLoad, and the director then pushes a model back through deliver.
 * deliver fills the posted and updated lines, the date message, the nav-bar title and the web
 * view, and hides a timestamp line when its date is null. The activity holds the director
 * strongly, while the director holds this activity only weakly.
 */
package nyc.underway.underway.screens.ServiceAlert.Detail

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import nyc.underway.underway.R
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.services.TutorialManager.TutorialAction
import nyc.underway.underway.ui.TutorialToast
import nyc.underway.underway.ui.fragments.Nav.UWNavBar
import nyc.underway.underway.ui.fragments.Nav.UWNavBarModel

class ServiceAlertDetailActivity : AppCompatActivity(), ServiceAlertDetailUIInput {

    lateinit var director: ServiceAlertDetailUIOutput
    lateinit var dateMessage: TextView
    lateinit var postedMessage: TextView
    lateinit var updatedMessage: TextView
    lateinit var webView: WebView

    /**
     * Both patterns are fixed to US English; formatDate uses the second, which adds the year after
     * the day, only when the alert falls in a different calendar year.
     */
    private val thisYearDateFormat = SimpleDateFormat("EEEE, MMMM d 'at' h:mm aa", Locale.US)
    private val otherYearDateFormat = SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm aa", Locale.US)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val builder = ServiceAlertDetailModuleBuilder(AppRoute.parse(intent.data))

        // An intent whose route is not a service alert detail gets no director, so finish() closes
        // the screen and onCreate returns before any layout is set.
        this.director = builder.build(this) ?: return finish()

        setContentView(R.layout.service_alert_detail_screen)

        dateMessage = findViewById(R.id.date_message)
        postedMessage = findViewById(R.id.posted_message)
        updatedMessage = findViewById(R.id.updated_message)
        webView = findViewById(R.id.webView)

        postedMessage.setTypeface(null, Typeface.ITALIC)
        updatedMessage.setTypeface(null, Typeface.ITALIC)
        dateMessage.setTypeface(null, Typeface.ITALIC)
        director.viewDidLoad()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The director is unset when onCreate finished the screen for a route it can't show.
        if (this::director.isInitialized) director.onDestroy()
    }

    override fun showPullToRefreshToast() {
        TutorialToast(this).show(TutorialAction.pullToRefresh)
    }

    override fun deliver(serviceAlert: ServiceAlertDetailModel?) {
        // A null alert leaves whatever is already on screen unchanged.
        if (serviceAlert == null) return

        if (serviceAlert.postedAt == null) {
            postedMessage.visibility = View.GONE
        } else {
            postedMessage.visibility = View.VISIBLE
            postedMessage.text = "Posted on " + formatDate(serviceAlert.postedAt)
        }

        if (serviceAlert.updatedAt == null) {
            updatedMessage.visibility = View.GONE
        } else {
            updatedMessage.visibility = View.VISIBLE
            updatedMessage.text = "Updated on " + formatDate(serviceAlert.updatedAt)
        }

        dateMessage.text = serviceAlert.dateMessage
        // If the nav bar fragment is absent or of another type, the title is not set.
        val navFragment = this.supportFragmentManager.findFragmentById(R.id.uw_nav_bar) as? UWNavBar
        navFragment?.deliver(UWNavBarModel.Text(serviceAlert.reason))

        // The title and body are loaded as inline HTML with no base URL, so they render as markup,
        // not plain text.
        webView.loadDataWithBaseURL(null, serviceAlert.combinedHTML, "text/html", "utf-8", null)
    }

    private fun formatDate(date: Date): String {
        // The year comparison uses the device's default time zone and calendar.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val cal = Calendar.getInstance()
        cal.time = date
        return if (currentYear == cal.get(Calendar.YEAR)) thisYearDateFormat.format(date) else otherYearDateFormat.format(
            date
        )
    }

}
