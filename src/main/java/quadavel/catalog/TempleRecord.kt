/*
 * Holds one temple's catalog data, and every field except id has a default, so a bare record is
 * Announced with no coordinates, dates or place query.
 */
package quadavel.catalog

import java.time.LocalDate

data class TempleRecord(
    val id: String,
    val name: String = "",
    val location: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val precision: CoordinatePrecision = CoordinatePrecision.None,
    val group: TempleGroup = TempleGroup.Announced,
    val officialUrl: String = "",
    val groundbreaking: LocalDate? = null,
    val dedicated: LocalDate? = null,
    val scheduledOpen: LocalDate? = null,
    val placeQuery: String? = null,
)
