/*
 * Measures catalog progress from coordinate validity and official URLs.
 */
package quadavel.catalog

object CatalogGoal {
    const val MINIMUM_TEMPLES = 385

    /**
     * An empty list counts as complete only when minimum is zero or negative.
     */
    fun isComplete(temples: List<TempleRecord>, minimum: Int = MINIMUM_TEMPLES): Boolean =
        temples.size >= minimum &&
            temples.all { ChurchUrl.isOfficial(it.officialUrl) && Coord.isValid(it.latitude, it.longitude) }

    fun placedCount(temples: List<TempleRecord>): Int =
        temples.count { Coord.isValid(it.latitude, it.longitude) }
}
