/*
 * Sealed set of service alert filters, each tagged with an Id whose raw string names its kind;
 * Trunk filters compare equal by trunk.
 */
package nyc.underway.underway.core.services.ApiClient.models

sealed class ServiceAlertFilter(val id: Id) {
    enum class Id(val rawValue: String) {
        Trunk("trunk")
    }

    class Trunk(val trunk: UnderwayTrunk): ServiceAlertFilter(id = Id.Trunk) {
        override fun equals(other: Any?): Boolean {
            if (other is Trunk) return other.trunk == trunk
            return super.equals(other)
        }

        override fun hashCode(): Int = trunk.hashCode()
    }

    companion object
}
