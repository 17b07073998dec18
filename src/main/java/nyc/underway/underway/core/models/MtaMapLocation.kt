/*
 * Groups a map location id with its station id, name, stop color and borough.
 */
package nyc.underway.underway.core.models

class MtaMapLocation(val id: MtaMapLocationId,
                     val underwayStationId: UnderwayStationId,
                     val name: String,
                     val stopColor: StopColor,
                     val borough: Borough)
