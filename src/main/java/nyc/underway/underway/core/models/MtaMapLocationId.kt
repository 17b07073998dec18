/*
 * Wraps an integer id; toString and toUrlParam both give its decimal digits.
 */
package nyc.underway.underway.core.models

data class MtaMapLocationId(val int: Int) {
    override fun toString() = "$int"
    val toUrlParam: String
        get() = "$int"

}
