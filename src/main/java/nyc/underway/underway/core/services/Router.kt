/*
 * Launches app navigation and sharing intents from an Activity held weakly, so calls quietly do
 * nothing once that Activity is gone. routeTo opens a deeplink URI built for an AppRoute, and
 * shareTrain sends a train's universal URL as plain text through the system chooser.
 */
package nyc.underway.underway.core.services

import android.app.Activity
import android.content.Intent
import android.util.Log
import java.lang.ref.WeakReference
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.getDeeplinkURI
import nyc.underway.underway.core.AppRoute.getUniversalURLString
import nyc.underway.underway.core.models.feed.GtfsTripId

class Router(private val activity: WeakReference<Activity>) {

    fun routeTo(appRoute: AppRoute) {
        val uri = getDeeplinkURI(appRoute)
        val intent = Intent(Intent.ACTION_VIEW, uri)

        Log.d("Router", "routing to uri: $uri")

        // If the activity has been collected, the intent is dropped after logging.
        activity.get()?.startActivity(intent)
    }

    fun shareTrain(gtfsTripId: GtfsTripId) {
        val activity = activity.get() ?: return
        val route = AppRoute.Train(gtfsTripId)
        val urlString = getUniversalURLString(route)

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            putExtra(Intent.EXTRA_TEXT, urlString)
        }

        activity.startActivity(
            Intent.createChooser(sendIntent, urlString)
        )
    }
}
