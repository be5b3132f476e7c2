package quadavel.catalog

import java.time.LocalDate

/**
 * The parsed pieces of a temple list status: its map group, its date (if any),
 * and whether it is flagged as future.
 */
data class ClassifiedStatus(
    val group: TempleGroup,
    val date: LocalDate?,
    val isFuture: Boolean,
)
