package nyc.underway.underway

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test: Robolectric plays the host. It opens the launcher activity, or the screen the
 * manifest resolves for the deep link given as -Dlink=underway://nyc/..., lets the app run for
 * -Dseconds (default 15) so its timers fetch the feed, then prints the texts on screen and writes
 * target/screen.png. Run by ./start.sh.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val link = System.getProperty("link").orEmpty()
        val context = RuntimeEnvironment.getApplication()
        val intent = if (link.isBlank()) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.packageName)
        }
        val activityName = context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        println("Starting $activityName with $intent")
        val activity = Robolectric.buildActivity(Class.forName(activityName) as Class<android.app.Activity>, intent)
            .setup().get()
        val until = System.currentTimeMillis() + (System.getProperty("seconds") ?: "15").toLong() * 1000
        while (System.currentTimeMillis() < until) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
        val decor = activity.window.decorView
        println("Texts on screen:")
        printTexts(decor)
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote ${png.absolutePath}")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
