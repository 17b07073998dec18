/*
 * Lists five boroughs, stored per map location and per route terminus.
 */
package nyc.underway.underway.core.models

enum class Borough {
    brooklyn,
    bronx,
    manhattan,
    queens,
    statenIsland
}
