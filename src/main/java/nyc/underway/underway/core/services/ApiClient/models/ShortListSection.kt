/*
 * Groups short-list entries under the direction style they share, which is held as key.
 */
package nyc.underway.underway.core.services.ApiClient.models

import nyc.underway.underway.core.models.feed.UnderwayDirection

data class ShortListSection(
    val key: UnderwayDirection.Style,
    val value: List<ShortListEntry>,
)
