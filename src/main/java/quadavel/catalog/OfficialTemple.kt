/*
 * One parsed row of the official temple list, built by OfficialListParser.readRow.
 */
package quadavel.catalog

import java.time.LocalDate

data class OfficialTemple(
    val id: String,
    val name: String,
    val location: String,
    val officialUrl: String,
    val group: TempleGroup,
    val listDate: LocalDate?,
    val isFuture: Boolean,
)
