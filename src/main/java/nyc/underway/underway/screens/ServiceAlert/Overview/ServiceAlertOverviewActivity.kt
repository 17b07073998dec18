/*
 * Hosts the service alert overview screen. onCreate asks the module builder for a director for the
 * route in the launching intent, and closes the screen if none comes back. The builder also sets
 * mRecyclerAdapter, so it must run before the adapter is attached to the list. Swipes go to the
 * director, which later calls display with the loaded overview, and onDestroy lets the director
 * drop its refresh listener.
 */
package nyc.underway.underway.screens.ServiceAlert.Overview

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import nyc.underway.underway.R
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertOverview
import nyc.underway.underway.core.services.TutorialManager.TutorialAction
import nyc.underway.underway.ui.TutorialToast

class ServiceAlertOverviewActivity : AppCompatActivity(), ServiceAlertOverviewUIInput {
    lateinit var director: ServiceAlertOverviewUIOutput
    var mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
    lateinit var mRecyclerAdapter: ServiceAlertOverviewAdapter
    lateinit var recyclerView: RecyclerView

    lateinit var swipeContainer: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // build returns null unless the parsed route is a service alert Overview action; the
        // return then skips all view setup, so no lateinit field below is read.
        director = ServiceAlertOverviewModuleBuilder(AppRoute.parse(intent.data)).build(this) ?: run {
            finish()
            return
        }

        setContentView(R.layout.service_alert_overview_screen)
        setTitle(getString(R.string.service_alert_overview_title))

        swipeContainer = findViewById(R.id.swipeContainer)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = mRecyclerAdapter

        swipeContainer.setOnRefreshListener {
            director.didSwipeToRefresh()
        }
        // Runs only after the views are wired, because the director may show the tutorial toast
        // and starts the first load here.
        director.viewDidLoad()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The director is unset when onCreate finished the screen for a route it can't show.
        if (this::director.isInitialized) director.onDestroy()
    }

    override fun display(overview: ServiceAlertOverview?) {
        mRecyclerAdapter.model = overview
        mRecyclerAdapter.notifyDataSetChanged()
        // Stops the spinner a swipe started; on the first load the spinner is already off, so this
        // has no effect.
        swipeContainer.isRefreshing = false
    }

    override fun showPullToRefreshToast() {
        TutorialToast(this).show(TutorialAction.pullToRefresh)
    }
}
