/*
 * Lists arrivals for one station, with pull-to-refresh. onCreate builds the module from the
 * intent's route, inflates the layout, attaches the adapter and swipe listener, then calls
 * viewDidLoad to start loading. The director answers through the AllArrivalsUIInput methods below,
 * which set the title, fill the direction headers and replace the list model. onDestroy hands
 * teardown to the director.
 */
package nyc.underway.underway.screens.AllArrivalsScreen

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.lang.ref.WeakReference

import nyc.underway.underway.R
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayDirectionLabel
import nyc.underway.underway.core.services.TutorialManager.TutorialAction
import nyc.underway.underway.ui.LocalizedStringLoader
import nyc.underway.underway.ui.TutorialToast

class AllArrivalsActivity : AppCompatActivity(), AllArrivalsUIInput {

    // Wiring
    lateinit var director: AllArrivalsUIOutput

    // View Elements
    // Assigned from outside the activity before onCreate attaches it to the list
    lateinit var mRecyclerAdapter: ArrivalsAdapter
    var mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
    lateinit var recyclerView: RecyclerView
    lateinit var swipeContainer: SwipeRefreshLayout

    // UIInput
    override fun displayStationName(name: String) {
        this.title = name
        (findViewById<TextView>(R.id.navbar_title)).text = name
    }

    // Activity LifeCycle
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Build AllArrivalsScreen Module with Route Param
        val appRoute = AppRoute.parse(intent.data)
        val director = AllArrivalsModuleBuilder(appRoute).build(this)
        // A null director means the route could not be turned into a module. The screen closes
        // before any layout is inflated, so the view fields stay unset.
        if (director == null) {
            finish()
            return
        } else {
            this.director = director
        }

        // View Setup
        setContentView(R.layout.all_arrivals_screen)
        swipeContainer = findViewById(R.id.swipeContainer)
        recyclerView = findViewById(R.id.all_arrivals_recycler_view)
        recyclerView.layoutManager = mLayoutManager
        // mRecyclerAdapter is lateinit, so reaching this line before it is assigned throws
        // UninitializedPropertyAccessException.
        recyclerView.adapter = mRecyclerAdapter

        // User Interaction Setup
        swipeContainer.setOnRefreshListener { this.director.didSwipeToRefresh() }

        // Begin Request Flow
        director.viewDidLoad()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The director is unset when onCreate finished the screen for a route it can't show.
        if (this::director.isInitialized) director.onDestroy()
    }

    /**
     * A null model means neither arrival source returned data. The list is rebound in full, and
     * the refresh spinner is cleared on every delivery, whether or not a swipe started it.
     */
    override fun acceptStationArrivals(stationArrivals: StationArrivals?) {
        mRecyclerAdapter.model = stationArrivals
        mRecyclerAdapter.notifyDataSetChanged()
        swipeContainer.isRefreshing = false
    }

    override fun acceptDirectionLabels(leftLabel: UnderwayDirectionLabel, rightLabel: UnderwayDirectionLabel) {
        // Each call builds a loader that holds only a weak reference to this activity.
        val stringLoader = LocalizedStringLoader(WeakReference(this))
        findViewById<TextView>(R.id.left_direction_header).text = stringLoader.localizedString(leftLabel)
        findViewById<TextView>(R.id.right_direction_header).text = stringLoader.localizedString(rightLabel)
    }

    override fun showPullToRefreshToast() {
        TutorialToast(this).show(TutorialAction.pullToRefresh)
    }
}
