/*
 * Builds the temple catalog in layers. applyOfficialList takes names, groups, URLs and list dates
 * from the official list and carries over stored coordinates and dates. applySiteFacts overlays
 * site coordinates and dates. applyPlace fills coordinates from a place lookup. Site precision
 * outranks Place, and Place coordinates are dropped when the location text they came from changes.
 * Stored entries are matched by exact id first, then by Slug.loose of the id.
 */
package quadavel.catalog

import java.time.LocalDate

object CatalogMerger {
    fun applyOfficialList(previous: List<TempleRecord>, official: List<OfficialTemple>): List<TempleRecord> {
        // An empty official list leaves the previous catalog unchanged, so an empty fetch does not
        // wipe stored data.
        if (official.isEmpty()) return previous
        // associateBy keeps the last entry per key, so when two old ids share a loose slug the
        // later one wins.
        val previousById = previous.associateBy { it.id }; val previousByLoose = previous.associateBy { Slug.loose(it.id) }
        // Only the first official entry per id is kept, and old records missing from the official
        // list are dropped.
        return official.distinctBy { it.id }.map { temple ->
            val old = find(previousById, previousByLoose, temple.id)
            var latitude = old?.latitude; var longitude = old?.longitude; var precision = old?.precision ?: CoordinatePrecision.None
            var placeQuery = old?.placeQuery
            // If a record was placed from the query "A" and its location now reads "B", its
            // coordinates are cleared and precision falls back to None.
            if (precision == CoordinatePrecision.Place && placeQuery != temple.location) {
                latitude = null; longitude = null; precision = CoordinatePrecision.None; placeQuery = null
            }
            // scheduledOpen is never carried over from the old record; it is rebuilt on every
            // merge.
            var dedicated = old?.dedicated; var scheduledOpen: LocalDate? = null
            when {
                // Keeps the earlier of the stored date and the list date: a stored 1990-05-01
                // against a listed 1995-03-02 stays 1990-05-01.
                temple.group == TempleGroup.InOperation && temple.listDate != null -> {
                    dedicated = earlier(dedicated, temple.listDate); scheduledOpen = null
                }
                // Reached only when the first branch fails, so an in-operation temple with a list
                // date never gets a scheduled opening.
                temple.isFuture -> scheduledOpen = temple.listDate
            }
            TempleRecord(temple.id, temple.name, temple.location, latitude, longitude, precision, temple.group,
                temple.officialUrl, old?.groundbreaking, dedicated, scheduledOpen, placeQuery)
        }
    }

    fun applySiteFacts(current: List<TempleRecord>, facts: List<TempleDbFact>): List<TempleRecord> {
        if (facts.isEmpty()) return current
        val byId = facts.associateBy { it.id }; val byLoose = facts.associateBy { Slug.loose(it.id) }
        return current.map { temple ->
            val fact = findFact(byId, byLoose, temple.id) ?: return@map temple
            // Coordinates are replaced only when both are valid; otherwise the old pair and its
            // precision stay.
            val siteResolved = Coord.isValid(fact.latitude, fact.longitude)
            temple.copy(
                latitude = if (siteResolved) fact.latitude else temple.latitude,
                longitude = if (siteResolved) fact.longitude else temple.longitude,
                precision = if (siteResolved) CoordinatePrecision.Site else temple.precision,
                groundbreaking = fact.groundbreaking ?: temple.groundbreaking,
                dedicated = fact.dedicated?.let { earlier(temple.dedicated, it) } ?: temple.dedicated
            )
        }
    }

    fun applyPlace(current: List<TempleRecord>, id: String, locationQuery: String, latitude: Double, longitude: Double): List<TempleRecord> {
        // Invalid coordinates leave the list as it is.
        if (!Coord.isValid(latitude, longitude)) return current
        return current.map { temple ->
            if (temple.id != id || temple.precision == CoordinatePrecision.Site) temple else
                temple.copy(latitude = latitude, longitude = longitude, precision = CoordinatePrecision.Place, placeQuery = locationQuery)
        }
    }

    /**
     * On equal dates the current value is kept.
     */
    private fun earlier(current: LocalDate?, candidate: LocalDate): LocalDate = if (current == null || candidate < current) candidate else current
    private fun find(byId: Map<String, TempleRecord>, byLoose: Map<String, TempleRecord>, id: String): TempleRecord? = byId[id] ?: byLoose[Slug.loose(id)]
    private fun findFact(byId: Map<String, TempleDbFact>, byLoose: Map<String, TempleDbFact>, id: String): TempleDbFact? = byId[id] ?: byLoose[Slug.loose(id)]
}
