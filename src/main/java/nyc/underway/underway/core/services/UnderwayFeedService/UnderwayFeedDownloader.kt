/*
 * Downloads the compressed feed on OkHttp's background callback thread. It writes the response to
 * a timestamped .sqlite.xz file in the cache, unpacks it into a .sqlite file with the same base
 * name, and hands that file to the API client. Last, it tells the feed service, which prunes old
 * cache files. A transport failure is only printed, and a non-success response is silently
 * dropped, so no delivery happens in either case.
 */
package nyc.underway.underway.core.services.UnderwayFeedService

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference

import nyc.underway.underway.core.services.ApiClient.ApiClient
import nyc.underway.underway.core.services.DateProvider.DateProvider
import nyc.underway.underway.core.services.NotificationCenter.Notification
import nyc.underway.underway.core.services.NotificationCenter.NotificationCenter

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import okio.buffer
import okio.sink
import okio.source

import org.tukaani.xz.XZInputStream

class UnderwayFeedDownloader(
    private val cacheDir: File,
    private val dateProvider: DateProvider,
    private val apiClient: ApiClient,
    private val weakUnderwayFeedService: WeakReference<UnderwayFeedService>,
  private val notificationCenter: NotificationCenter
)
{

    private val client = OkHttpClient()

    fun download() {
        notificationCenter.sendBroadcast(Notification.RefreshUI)
        // The feed URL can be overridden through the underway.feedUrl system property; otherwise
        // the built-in address is used.
        val request = Request.Builder().url(System.getProperty("underway.feedUrl", "https://api.feed-host.example/feed/v4/lzma")).build()
        client.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }
            override fun onResponse(call: Call, response: Response) {
                // Ensure the body is closed in all cases
                response.use {
                    // Both early returns happen inside use, so the response is still closed.
                    if (!response.isSuccessful) return
                    val body: ResponseBody = response.body ?: return

                    // Create filenames based on the current date and extension
                    val date = dateProvider.now()
                    val base = date.time.toString()

                    val xz = File(cacheDir, base + ".sqlite.xz")
                    val file = File(cacheDir, base + ".sqlite")
                    xz.createNewFile()
                    file.createNewFile()

                    // The compressed file must be fully written and closed before XZInputStream
                    // opens it, or decompression could read a truncated file.
                    val sink = xz.sink().buffer()
                    sink.writeAll(body.source())
                    sink.close()

                    // Closing the okio source also closes the XZ and file streams wrapped beneath
                    // it. The .xz file stays in the cache and counts toward the cleanup limit.
                    val xzInputStream = XZInputStream(FileInputStream(xz))
                    val input = xzInputStream.source()
                    val output = file.sink().buffer()
                    output.writeAll(input)
                    output.close()
                    input.close()

                    // Delivery happens before the service is notified, so cleanup always sees the
                    // new file as the most recent.
                    apiClient.deliver(file, date)

                    // Tell the feed service that new data was delivered.
                    weakUnderwayFeedService.get()?.notifyNewDataFetched()
                }
            }
        })
    }
}
