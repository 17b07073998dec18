/*
 * A list of rows, each pairing a trunk with status text and severity.
 */
package nyc.underway.underway.core.services.ApiClient.models

data class ServiceAlertOverview(
    val rows: List<Row>
) {
    data class Row(
        val trunk: UnderwayTrunk,
        val status: String,
        val severity: ServiceAlertSeverity
    )
}
