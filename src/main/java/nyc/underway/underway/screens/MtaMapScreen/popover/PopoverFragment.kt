/*
 * Shows the popover for a tapped map location, sizes it against the map view and connects it to a
 * director built by PopoverModuleBuilder. onCreateView must run first: building the director also
 * sets mRecyclerAdapter, which the recycler view is then given. onStart asks the director to load,
 * and the data it delivers fills the arrivals list, the direction headers and the station name.
 * The inflated view is returned with visibility GONE.
 */
package nyc.underway.underway.screens.MtaMapScreen.popover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.lang.ref.WeakReference

import nyc.underway.underway.R
import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.MasterDataClient.models.MapTapResult
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayDirectionLabel
import nyc.underway.underway.screens.AllArrivalsScreen.ArrivalsAdapter
import nyc.underway.underway.screens.MtaMapScreen.mtamapview.TappingMapView
import nyc.underway.underway.ui.LocalizedStringLoader

class PopoverFragment(val location: MapTapResult, val mapView: TappingMapView): Fragment(), PopoverUIInput {
    lateinit var root: View
    lateinit var director: PopoverUIOutput
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var noDataAvailableView: View
    lateinit var mRecyclerAdapter: ArrivalsAdapter
    var mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.popover_layout, container, false)
        root = view

        // A fixed 900 by 900 box is used when the map has room. For example, a 1080 by 1920 map
        // gives leftMargin 540 - 450 = 90 and topMargin 480.
        val widthOfPopover = 900
        val heightOfPopover = 900
        if (mapView.width >= widthOfPopover && mapView.height >= heightOfPopover) {
            val params = RelativeLayout.LayoutParams(widthOfPopover, heightOfPopover)
            params.leftMargin = (mapView.width / 2.0 - params.width / 2.0).toInt()
            params.topMargin = mapView.height / 4
            view.layoutParams = params
        } else {
            // Smaller maps get a strip of height 700 with 10 px side margins, so an 800-wide map
            // gives width 780.
            val params = RelativeLayout.LayoutParams(mapView.width - 10 - 10, 700)
            params.leftMargin = 10
            params.topMargin = mapView.height / 4
            view.layoutParams = params
        }
        // This must come before the adapter is assigned below, because build sets
        // mRecyclerAdapter. Reading it first would throw UninitializedPropertyAccessException.
        val moduleBuilder = PopoverModuleBuilder()
        director = moduleBuilder.build(this, requireActivity())

        swipeContainer = view.findViewById(R.id.swipeContainer)
        swipeContainer.setOnRefreshListener {
            director.didSwipeToRefresh()
        }

        recyclerView = view.findViewById(R.id.arrivals_recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = mRecyclerAdapter

        view.findViewById<Button>(R.id.see_more_arrivals).setOnClickListener {
            director.tappedSeeMoreArrivals()
        }

        noDataAvailableView = view.findViewById(R.id.no_data_available)

        view.visibility = View.GONE
        return view
    }

    override fun onStart() {
        super.onStart()
        // Running didLoad here means every start reloads the station and then its labels and
        // arrivals.
        director.didLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The director was built with this view, so it is released with it.
        director.onDestroy()
    }

    override fun acceptStationArrivals(stationArrivals: StationArrivals?) {
        // Any delivery of arrivals, including an answer to a swipe refresh, stops the refresh
        // spinner.
        swipeContainer.isRefreshing = false

        mRecyclerAdapter.model = stationArrivals
        mRecyclerAdapter.notifyDataSetChanged()

        // "!= false" treats null the same as empty, so the no-data view is shown and the list is
        // hidden.
        if (stationArrivals?.isEmpty != false) {
            noDataAvailableView.visibility = View.VISIBLE
            swipeContainer.visibility = View.GONE
        } else {
            noDataAvailableView.visibility = View.GONE
            swipeContainer.visibility = View.VISIBLE
        }
    }

    override fun acceptDirectionLabels(
        leftLabel: UnderwayDirectionLabel,
        rightLabel: UnderwayDirectionLabel
    ) {
        // A detached fragment has no context, so the labels are dropped.
        val context = context ?: return

        val loader = LocalizedStringLoader(WeakReference(context))

        root.findViewById<TextView>(R.id.left_direction_header).text = loader.localizedString(leftLabel)
        root.findViewById<TextView>(R.id.right_direction_header).text = loader.localizedString(rightLabel)
    }

    override fun displayStationName(name: String) {
        // view is null after the view is destroyed, and then the name is silently dropped.
        view?.findViewById<TextView>(R.id.station_name)?.text = name
    }
}
