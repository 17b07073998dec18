/*
 * Shows a single train trip. onCreate parses a route from the launching intent's data, asks
 * TrainModuleBuilder for a director, and closes the screen when none can be built. It then binds
 * the views and forwards swipe-to-refresh and the floating button to the director. It calls
 * viewDidLoad last. The director answers through the display methods below, which fill the title,
 * route badge, destination and arrival list. A ViewFlipper switches between a TextView child for a
 * missing train and the list.
 */
package nyc.underway.underway.screens.TrainScreen

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.lang.ref.WeakReference

import nyc.underway.underway.R
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.services.ApiClient.models.TripArrival
import nyc.underway.underway.ui.BadgeLoader

class TrainActivity : AppCompatActivity(),
        TrainUIInput {
    /**
     * The loader holds the activity only weakly.
     */
    private val badgeLoader = BadgeLoader(WeakReference(this))

    lateinit var director: TrainUIOutput

    lateinit var recyclerView: RecyclerView
    var layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
    lateinit var trainAdapter: TrainAdapter

    lateinit var swipeContainer: SwipeRefreshLayout

    lateinit var routeBadge: ImageView
    lateinit var destination: TextView

    lateinit var flipper: ViewFlipper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val route = AppRoute.parse(intent.data)
        val director = TrainModuleBuilder(route).build(this)

        // Returning before setContentView leaves every view property unset, so no display method
        // may run after this branch.
        if (director == null) {
            finish()
            return
        } else {
            this.director = director
        }

        setContentView(R.layout.train_screen)

        this.recyclerView = findViewById(R.id.train_recycler_view)
        // trainAdapter is read here but nothing in this class assigns it, so it has to be assigned
        // before this point, during build(this).
        this.recyclerView.adapter = this.trainAdapter
        this.recyclerView.layoutManager = this.layoutManager

        this.swipeContainer = findViewById(R.id.swipeContainer)
        this.swipeContainer.setOnRefreshListener { this.director.didSwipeToRefresh() }

        val shareButton = findViewById<FloatingActionButton>(R.id.locate_button)
        shareButton.setOnClickListener { director.didTapShare() }

        this.flipper = findViewById(R.id.train_flipper)

        this.routeBadge = findViewById(R.id.badge)
        this.destination = findViewById(R.id.train_destination)

        // This runs last so that every view is bound before the director starts calling the
        // display methods.
        director.viewDidLoad()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The director is unset when onCreate finished the screen for a route it can't show.
        if (this::director.isInitialized) director.onDestroy()
    }

    override fun displayTrainID(id: String) {
        this.title = id

        // The id goes to both the activity title and the custom navbar TextView.
        findViewById<TextView>(R.id.navbar_title).text = id
    }

    override fun displayRoute(route: UnderwayRoute) {
        this.routeBadge.setImageDrawable(this.badgeLoader.badge(route))
    }

    override fun displayDestination(destination: String) {
        this.destination.text = destination
    }

    override fun displayTrainArrivals(trainArrivals: List<TripArrival>?) {
        // showNext only runs while the TextView child is showing, so repeated arrival updates
        // don't flip back to it.
        if (this.flipper.currentView is TextView) {
            this.flipper.showNext()
        }

        // A null list gives the adapter zero rows.
        this.trainAdapter.model = trainArrivals
        this.trainAdapter.notifyDataSetChanged()
        // This stops the spinner that a swipe refresh started.
        this.swipeContainer.isRefreshing = false
    }

    override fun displayMissingTrain() {
        this.trainAdapter.model = null
        this.trainAdapter.notifyDataSetChanged()
        this.swipeContainer.isRefreshing = false
        // This mirrors displayTrainArrivals and only flips when the list is the child on screen.
        if (this.flipper.currentView !is TextView) {
            this.flipper.showNext()
        }
    }

}
