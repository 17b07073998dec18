/*
 * Names outside web pages and opens them by handing a view intent for the parsed Uri to the given
 * Context.
 */
package nyc.underway.underway.core

import android.content.Context
import android.content.Intent
import android.net.Uri

enum class ExternalURL(val url: String) {
    kofi("https://ko-fi.com/exampleCreator"),
    website("https://transit-app.example");

    val uri: Uri
        get () = Uri.parse(this.url)

    val intent: Intent
        get() {
            return Intent(Intent.ACTION_VIEW, uri)
        }

    fun open(context: Context?) {
        // A null context skips the launch without any error.
        context?.startActivity(intent)
    }
}
