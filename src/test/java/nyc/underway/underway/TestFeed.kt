/*
 * Builds the feed database that the app downloads and hands it to the app's own downloader. Rows
 * are added through chained calls on a TestFeed. deliver then closes the database, xz-compresses
 * the file, puts the bytes behind a shared MockWebServer and waits for the ApiClient's retrievedAt
 * to change. waitUntil advances Robolectric's main looper in real and simulated time together, so
 * background downloads and main-thread delivery both make progress. The server, the served bytes
 * and the request counter live in the companion, so each TestFeed replaces what the one server
 * returns and the counter keeps growing across tests.
 */
package nyc.underway.underway

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.Date
import nyc.underway.underway.core.services.ApiClient.FeedDateFormatter
import nyc.underway.underway.core.services.Single
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.tukaani.xz.LZMA2Options
import org.tukaani.xz.XZOutputStream

/** Runs the main looper, its clock in step, until the condition holds, for at most ten seconds. */
fun waitUntil(condition: () -> Boolean) {
    // The limit is ten seconds of wall time. Each pass advances the looper by 20 ms of simulated
    // time and then sleeps 20 ms, so work on other threads can post back.
    val until = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // The condition is checked after idling, so even a condition that already holds gets one
        // looper pass first.
        if (condition()) return
        Thread.sleep(20)
    }
    // Failing here turns a hang into a test failure.
    fail("timed out")
}

/** How many receivers are registered for the app's local broadcasts, such as RefreshUI. */
fun localReceivers(): Int = LocalBroadcastManager::class.java.getDeclaredField("mReceivers").apply { isAccessible = true }
    .get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())).let { (it as Map<*, *>).size }

/**
 * A feed as the app gets it: an SQLite file with the tables the ApiClient reads, xz-compressed and served
 * over HTTP on this machine at the URL the downloader reads from underway.feedUrl.
 */
class TestFeed {
    /**
     * Only the unique temporary name is kept, since the empty file is removed before the database
     * is created at that path.
     */
    private val file = File.createTempFile("feed", ".sqlite").also { it.delete() }
    /**
     * The schema is split on ";" and each piece goes to its own execSQL call. There is no
     * semicolon after the last table, so no empty statement is run.
     */
    private val db = SQLiteDatabase.openOrCreateDatabase(file, null).apply {
        """
        CREATE TABLE Arrivals (id TEXT, route TEXT, gtfsStopId TEXT, gtfsTripId TEXT, timestamp TEXT,
            direction TEXT, scheduledTrack TEXT, actualTrack TEXT, mtaMapLocationId INTEGER);
        CREATE TABLE Trains (nyctTrainId TEXT, gtfsTripId TEXT, route TEXT, direction TEXT, gtfsDirection TEXT,
            timestamp TEXT, startTimestamp TEXT, status INTEGER, stopSequence INTEGER, mtaMapLocationId INTEGER,
            gtfsStopId TEXT, isDelayed INTEGER, isAssigned INTEGER);
        CREATE TABLE ClosedGtfsStopIds (gtfsStopId TEXT);
        CREATE TABLE ServiceAlerts (id TEXT, reasonTitle TEXT, reasonPriority INTEGER, title TEXT, body TEXT,
            dateMessage TEXT, created TEXT, updated TEXT);
        CREATE TABLE ServiceAlertInformedEntities (serviceAlertId TEXT, route TEXT)
        """.split(";").forEach { execSQL(it) }
    }

    /**
     * Numbers are stored as Long and everything else is cast to String?, so a value of any other
     * type throws. Returning this lets the row helpers be chained.
     */
    private fun insert(table: String, vararg values: Pair<String, Any?>) = apply {
        db.insertOrThrow(table, null, ContentValues().apply {
            values.forEach { (key, value) -> if (value is Number) put(key, value.toLong()) else put(key, value as String?) }
        })
    }

    /** One stop of a trip, in seconds from now; the trip id gives route and direction ("098450_1..S03R"). */
    fun arrival(trip: String, stop: String, location: Int, seconds: Int) = insert("Arrivals",
        "id" to "${trip}_$stop", "route" to trip.substringAfter("_").substringBefore("."),
        "gtfsStopId" to stop, "gtfsTripId" to trip, "timestamp" to time(seconds),
        "direction" to trip.substringAfter("..").take(1), "scheduledTrack" to "1", "mtaMapLocationId" to location)

    /**
     * Puts the train at the given stop now, having started ten minutes ago. direction and
     * gtfsDirection both take the letter after the dots, as arrival does.
     */
    fun train(trip: String, stop: String, location: Int) = insert("Trains",
        "nyctTrainId" to "01 1624+ 242/SFT", "gtfsTripId" to trip, "route" to trip.substringAfter("_").substringBefore("."),
        "direction" to trip.substringAfter("..").take(1), "gtfsDirection" to trip.substringAfter("..").take(1),
        "timestamp" to time(0), "startTimestamp" to time(-600), "status" to 2, "stopSequence" to 1,
        "mtaMapLocationId" to location, "gtfsStopId" to stop, "isDelayed" to 0, "isAssigned" to 1)

    /**
     * Adds a stop id to the closed-stop table, which the screens show as closed.
     */
    fun closed(stop: String) = insert("ClosedGtfsStopIds", "gtfsStopId" to stop)

    /**
     * The title holds the reason and the comma-joined routes, and created and updated are an hour
     * and a minute ago. One ServiceAlertInformedEntities row per route ties the alert to those
     * routes.
     */
    fun alert(id: String, reason: String, priority: Int, vararg routes: String) = apply {
        insert("ServiceAlerts", "id" to id, "reasonTitle" to reason, "reasonPriority" to priority,
            "title" to "<b>$reason</b> on the ${routes.joinToString()}", "body" to "<p>Body of $id</p>",
            "dateMessage" to "Until further notice", "created" to time(-3600), "updated" to time(-60))
        routes.forEach { insert("ServiceAlertInformedEntities", "serviceAlertId" to id, "route" to it) }
    }

    /** Serves this feed and has the app's downloader fetch and deliver it; returns when the ApiClient has it. */
    fun deliver() {
        // Closing the database first means the file's bytes are complete before they are read and
        // compressed.
        db.close()
        val bytes = ByteArrayOutputStream()
        XZOutputStream(bytes, LZMA2Options()).use { it.write(file.readBytes()) }
        serve(bytes.toByteArray())
        val before = Single.apiClient.retrievedAt
        // The downloader fetches from the feed URL property, which is set when the server starts.
        Single.underwayFeedDownloader.download()
        // The value is compared with the one read before the download, so this returns only once
        // this delivery has been stored.
        waitUntil { Single.apiClient.retrievedAt != before }
    }

    companion object {
        /**
         * Shared by all instances, so the latest serve call decides what every later request gets.
         */
        private var served = ByteArray(0)
        /**
         * A running total over the whole run, so pull compares values before and after, not
         * absolute counts.
         */
        var requests = 0
        /**
         * Lazy, so the server starts and the property is set only on first use.
         */
        private val server: MockWebServer by lazy {
            MockWebServer().apply {
                dispatcher = object : Dispatcher() {
                    override fun dispatch(request: RecordedRequest): MockResponse {
                        // Every path is answered with the same served bytes.
                        requests++
                        return MockResponse().setBody(Buffer().write(served))
                    }
                }
                start()
                // The downloader reads this property to find the feed, so it must be set before
                // any download starts.
                System.setProperty("underway.feedUrl", url("/feed/v4/lzma").toString())
            }
        }

        fun serve(bytes: ByteArray) {
            served = bytes
            // Reading hostName forces the lazy server to start, which sets the feed URL property.
            server.hostName
        }

        /**
         * Seconds are turned into milliseconds as a Long so the product cannot overflow an Int.
         * For example, -3600 gives a time one hour ago, formatted the way the feed writes its
         * dates.
         */
        fun time(seconds: Int): String = FeedDateFormatter().format(Date(System.currentTimeMillis() + seconds * 1000L))
    }
}
