/*
 * TempleDbParser fills both coordinates, or neither when Coord.isValid rejects them.
 */
package quadavel.catalog

import java.time.LocalDate

data class TempleDbFact(
    val id: String,
    val latitude: Double?,
    val longitude: Double?,
    val groundbreaking: LocalDate?,
    val dedicated: LocalDate?,
)
