/*
 * Turns direction labels, service statuses and boroughs into display text for the current locale.
 * Each overload takes the same two steps: an exhaustive when maps the enum value to a string
 * resource id, and the id is resolved through a weakly held Context. Unlike the badge lookup, a
 * collected Context is not tolerated here. Each overload requires the Context to still be alive
 * when it runs, and none returns null.
 */
package nyc.underway.underway.ui

import android.content.Context
import java.lang.ref.WeakReference
import nyc.underway.underway.R
import nyc.underway.underway.core.models.Borough
import nyc.underway.underway.core.services.ApiClient.models.UnderwayServiceStatus
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayDirectionLabel

/**
 * The WeakReference keeps the Context from being held alive by this loader, which leaves callers
 * to invoke these methods only while that Context exists.
 */
class LocalizedStringLoader(private val context: WeakReference<Context>) {
    /**
     * Maps each direction label to one string resource. A _Short constant such as
     * brooklynOrProspectPark_Short resolves to its own resource,
     * underwayDirectionLabelBrooklynOrProspectPark_Short, not to the one for
     * brooklynOrProspectPark, so the two texts are localized separately.
     */
    public fun localizedString(directionLabel: UnderwayDirectionLabel): String {
        // No else branch: because the when is an expression, every UnderwayDirectionLabel constant
        // must appear here, and a new constant without a resource breaks the build instead of
        // producing missing text.
        val directionLabelRes = when (directionLabel) {
            UnderwayDirectionLabel.uptown -> R.string.underwayDirectionLabelUptown
            UnderwayDirectionLabel.grandCentral -> R.string.underwayDirectionLabelGrandCentral
            UnderwayDirectionLabel.broadchannel -> R.string.underwayDirectionLabelBroadchannel
            UnderwayDirectionLabel.manhattanOrFranklinAve_Short -> R.string.underwayDirectionLabelManhattanOrFranklinAve_Short
            UnderwayDirectionLabel.brooklynOrProspectPark_Short -> R.string.underwayDirectionLabelBrooklynOrProspectPark_Short
            UnderwayDirectionLabel.manhattanOrFranklinAve -> R.string.underwayDirectionLabelManhattanOrFranklinAve
            UnderwayDirectionLabel.brooklynOrProspectPark -> R.string.underwayDirectionLabelBrooklynOrProspectPark
            UnderwayDirectionLabel.timesSquare -> R.string.underwayDirectionLabelTimesSquare
            UnderwayDirectionLabel.beachBound -> R.string.underwayDirectionLabelBeachBound
            UnderwayDirectionLabel.downtown -> R.string.underwayDirectionLabelDowntown
            UnderwayDirectionLabel.ProspectParkBound -> R.string.underwayDirectionLabelProspectParkBound
            UnderwayDirectionLabel.pathToNJ -> R.string.underwayDirectionLabelPathToNJ
            UnderwayDirectionLabel.pathToNY -> R.string.underwayDirectionLabelPathToNY
            UnderwayDirectionLabel.brooklynAndManhattan -> R.string.underwayDirectionLabelBrooklynAndManhattan
            UnderwayDirectionLabel.brooklynAndManhattan_Short -> R.string.underwayDirectionLabelBrooklynAndManhattan_Short
            UnderwayDirectionLabel.downtownAndBrooklyn -> R.string.underwayDirectionLabelDowntownAndBrooklyn
            UnderwayDirectionLabel.bronxBound -> R.string.underwayDirectionLabelBronxBound
            UnderwayDirectionLabel.uptownAndBronx -> R.string.underwayDirectionLabelUptownAndBronx
            UnderwayDirectionLabel.manhattanBound -> R.string.underwayDirectionLabelManhattanBound
            UnderwayDirectionLabel.brooklynBound -> R.string.underwayDirectionLabelBrooklynBound
            UnderwayDirectionLabel.southshoreBound -> R.string.underwayDirectionLabelSouthshoreBound
            UnderwayDirectionLabel.northshoreBound -> R.string.underwayDirectionLabelNorthshoreBound
            UnderwayDirectionLabel.queensBound -> R.string.underwayDirectionLabelQueensBound
            UnderwayDirectionLabel.FranklinAvenueBound -> R.string.underwayDirectionLabelFranklinAvenueBound
            UnderwayDirectionLabel.downtownAndWestside -> R.string.underwayDirectionLabelDowntownAndWestside
            UnderwayDirectionLabel.northbound -> R.string.underwayDirectionLabelNorthbound
            UnderwayDirectionLabel.eastbound -> R.string.underwayDirectionLabelEastbound
            UnderwayDirectionLabel.southbound -> R.string.underwayDirectionLabelSouthbound
            UnderwayDirectionLabel.westbound -> R.string.underwayDirectionLabelWestbound
            UnderwayDirectionLabel.eastside -> R.string.underwayDirectionLabelEastside
            UnderwayDirectionLabel.westside -> R.string.underwayDirectionLabelWestside
            UnderwayDirectionLabel.brooklynAndQueens -> R.string.underwayDirectionLabelBrooklynAndQueens
            UnderwayDirectionLabel.queensOrBrooklyn -> R.string.underwayDirectionLabelQueensOrBrooklyn
            UnderwayDirectionLabel.downtownOrBrooklyn -> R.string.underwayDirectionLabelDowntownOrBrooklyn
            UnderwayDirectionLabel.uptownOrQueens -> R.string.underwayDirectionLabelUptownOrQueens
            UnderwayDirectionLabel.brooklynOrManhattan -> R.string.underwayDirectionLabelBrooklynOrManhattan
            UnderwayDirectionLabel.manhattanOrBrooklyn -> R.string.underwayDirectionLabelManhattanOrBrooklyn
            UnderwayDirectionLabel.eastsideAndQueens -> R.string.underwayDirectionLabelEastsideAndQueens
            UnderwayDirectionLabel.uptownAndQueens -> R.string.underwayDirectionLabelUptownAndQueens
            UnderwayDirectionLabel.manhattanOrQueens -> R.string.underwayDirectionLabelManhattanOrQueens
            UnderwayDirectionLabel.eastsideAndBrooklyn -> R.string.underwayDirectionLabelEastsideAndBrooklyn
            UnderwayDirectionLabel.uptownAndEastside -> R.string.underwayDirectionLabelUptownAndEastside
            UnderwayDirectionLabel.uptownOrEastside -> R.string.underwayDirectionLabelUptownOrEastside
            UnderwayDirectionLabel.downtownOrWestside -> R.string.underwayDirectionLabelDowntownOrWestside
            UnderwayDirectionLabel.downtownOrWestbound -> R.string.underwayDirectionLabelDowntownOrWestbound
            UnderwayDirectionLabel.uptownOrEastbound -> R.string.underwayDirectionLabelUptownOrEastbound
        }
        // get() is null once the Context has been garbage-collected; !! then throws
        // NullPointerException, so this overload never returns null.
        return context.get()!!.getString(directionLabelRes)
    }

    /**
     * Maps a service status to its label text with one resource per constant, Unknown included, so
     * every status yields a string; for example, Delays resolves to
     * underway_service_status_Delays.
     */
    public fun localizedString(serviceStatus: UnderwayServiceStatus): String {
        val serviceStatusRes = when (serviceStatus) {
            UnderwayServiceStatus.Suspended -> R.string.underway_service_status_Suspended
            UnderwayServiceStatus.MultipleImpacts -> R.string.underway_service_status_MultipleImpacts
            UnderwayServiceStatus.PartSuspended -> R.string.underway_service_status_PartSuspended
            UnderwayServiceStatus.TrainsRerouted -> R.string.underway_service_status_TrainsRerouted
            UnderwayServiceStatus.Delays -> R.string.underway_service_status_Delays
            UnderwayServiceStatus.ServiceChange -> R.string.underway_service_status_ServiceChange
            UnderwayServiceStatus.SomeDelays -> R.string.underway_service_status_SomeDelays
            UnderwayServiceStatus.PlannedWork -> R.string.underway_service_status_PlannedWork
            UnderwayServiceStatus.SlowSpeeds -> R.string.underway_service_status_SlowSpeeds
            UnderwayServiceStatus.ExpressToLocal -> R.string.underway_service_status_ExpressToLocal
            UnderwayServiceStatus.LocalToExpress -> R.string.underway_service_status_LocalToExpress
            UnderwayServiceStatus.StationsSkipped -> R.string.underway_service_status_StationsSkipped
            UnderwayServiceStatus.GoodService -> R.string.underway_service_status_GoodService
            UnderwayServiceStatus.Unknown -> R.string.underway_service_status_Unknown
        }
        // Same precondition as the direction overload: a collected Context makes !! throw.
        return context.get()!!.getString(serviceStatusRes)
    }

    /**
     * Resolves one of the five borough constants to its localized name; for example, statenIsland
     * resolves to boroughStatenIsland.
     */
    public fun localizedString(borough: Borough): String {
        // Like the other two when expressions, this one has no else branch, so a Borough constant
        // added without a matching resource fails to compile.
        val boroughRes = when (borough) {
            Borough.queens -> R.string.boroughQueens
            Borough.brooklyn -> R.string.boroughBrooklyn
            Borough.bronx -> R.string.boroughBronx
            Borough.manhattan -> R.string.boroughManhattan
            Borough.statenIsland -> R.string.boroughStatenIsland
        }
        // As in the other overloads, this throws NullPointerException rather than returning a
        // default if the Context is gone.
        return context.get()!!.getString(boroughRes)
    }
}
