/*
 * Runs the service alert list screen. onCreate turns the launch intent's data into a route and has
 * the module builder wire up a director. The builder also assigns this activity's adapter. If the
 * route is not a service alert list, the screen finishes at once. The first load and each
 * swipe-to-refresh go to the director, and results come back through deliver. deliver stops the
 * spinner, picks the flipper page and swaps the adapter's list.
 */
package nyc.underway.underway.screens.ServiceAlert.List

import android.os.Bundle
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import nyc.underway.underway.R
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.models.feed.ServiceAlert
import nyc.underway.underway.core.services.TutorialManager.TutorialAction
import nyc.underway.underway.ui.TutorialToast

class ServiceAlertListActivity : AppCompatActivity(), ServiceAlertListUIInput {

    lateinit var director: ServiceAlertListUIOutput

    lateinit var swipeContainer: SwipeRefreshLayout

    lateinit var recyclerView: RecyclerView
    var mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
    lateinit var adapter: ServiceAlertListAdapter

    lateinit var flipper: ViewFlipper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val route = AppRoute.parse(intent.data)

        // The build call must come before the RecyclerView setup below, because it is what assigns
        // the lateinit adapter that line reads.
        val director = ServiceAlertListModuleBuilder(route).build(this)
        // A null director means the route is missing or is not a service alert list, so the screen
        // closes before any view is set up.
        if (director == null) {
            finish()
            return
        } else {
            this.director = director
        }

        setContentView(R.layout.service_alert_list_screen)

        swipeContainer = findViewById(R.id.swipeContainer)

        recyclerView = findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = mLayoutManager
            adapter = this@ServiceAlertListActivity.adapter
        }

        flipper = findViewById(R.id.flipper)

        swipeContainer.setOnRefreshListener {
            director.didSwipeToRefresh()
        }
        // This comes last so that the views and the refresh listener are in place before any
        // result is delivered.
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

    override fun deliver(serviceAlerts: List<ServiceAlert.ListItem>?) {
        swipeContainer.isRefreshing = false

        // A non-empty list shows child 1, while a null or empty one shows child 2. For example,
        // three alerts give 1 and an empty list gives 2.
        flipper.displayedChild =
                if (serviceAlerts?.isNotEmpty() == true) 1
                else 2

        adapter.model = serviceAlerts
        adapter.notifyDataSetChanged()
    }
}
