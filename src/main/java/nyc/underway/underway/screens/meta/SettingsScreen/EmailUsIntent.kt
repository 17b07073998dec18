/*
 * Builds a feedback e-mail intent with the recipient and subject preset. The body leaves blank
 * lines for the user's text above a footer giving the app version, the Android release and a
 * device description that deviceName builds from build constants and screen size.
 */
package nyc.underway.underway.screens.meta.SettingsScreen

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import java.util.Locale

class EmailUsIntent : Intent(Intent.ACTION_SENDTO) {
    init {
        // An empty mailto URI with ACTION_SENDTO means only e-mail apps can handle this intent.
        data = Uri.parse("mailto:")
        putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
        putExtra(Intent.EXTRA_SUBJECT, "Underway Feedback (Android)")
        putExtra(Intent.EXTRA_TEXT,
                """
                |
                |
                |---
                |Underway 1.7.0 (60)
                |Android ${Build.VERSION.RELEASE} (${Build.VERSION.CODENAME} ${Build.VERSION.SDK_INT})
                |$deviceName
            """.trimMargin())
    }

    companion object {
        val deviceName: String
            get() {
                val height = Resources.getSystem().displayMetrics.heightPixels
                val width = Resources.getSystem().displayMetrics.widthPixels
                val manufacturer = Build.MANUFACTURER
                val model = Build.MODEL
                val resolution = " (${width}x${height})"

                // Avoids repeating the manufacturer when the model already starts with it,
                // ignoring case. For example, manufacturer "acme" with model "acme x1" on a
                // 1080x1920 screen gives "Acme x1 (1080x1920)", while model "X1" gives "Acme X1
                // (1080x1920)".
                return if(model.lowercase(Locale.getDefault()).startsWith(manufacturer.lowercase(Locale.getDefault()))) {
                    capitalize(model) + resolution
                } else {
                    capitalize(manufacturer) + " " + model + resolution
                }
            }

        /**
         * Upper-cases only the first character and leaves the rest as is; null or empty input
         * yields an empty string.
         */
        private fun capitalize(s: String?): String {
            return if (s == null || s.isEmpty()) {
                ""
            } else  {
                val first = s[0]
                if(Character.isUpperCase(first)) {
                    s
                } else {
                    Character.toUpperCase(first) + s.substring(1)
                }
            }
        }
    }
}
