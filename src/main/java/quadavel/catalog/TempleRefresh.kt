/*
 * Builds up a temple list in three stages: the official list when it is needed, up to twenty pages
 * from the temple database API, and then geocoding of records that lack exact coordinates. Each
 * stage takes the previous snapshot, returns a new one built with CatalogMerger, and passes each
 * applied change to onBatch. A failed fetch ends its stage without an error, but an
 * InterruptedException is rethrown.
 */
package quadavel.catalog

import java.time.LocalDate
import java.time.ZoneOffset

class TempleRefresh(
    private val http: PageSource,
    private val geocoder: Geocoder,
    private val clock: () -> LocalDate = { LocalDate.now(ZoneOffset.UTC) },
) {
    /** Runs the whole load, reporting after each batch. */
    fun run(current: List<TempleRecord>, onBatch: (List<TempleRecord>) -> Unit): List<TempleRecord> {
        var snapshot = current

        // The official list is fetched only when there are fewer than CatalogGoal.MINIMUM_TEMPLES
        // records or some URL is not official. A failure here still lets later stages run.
        if (needsOfficialList(snapshot)) {
            try {
                // The parser gets today's date from the injected clock, which defaults to UTC.
                val entries = OfficialListParser.parse(http.get(LIST_URL), clock())
                // An empty parse leaves the snapshot unchanged and sends no batch.
                if (entries.isNotEmpty()) {
                    snapshot = CatalogMerger.applyOfficialList(snapshot, entries)
                    onBatch(snapshot)
                }
            } catch (e: Exception) {
                // Rethrowing keeps interruption working while other failures are swallowed.
                if (e is InterruptedException) throw e
            }
        }

        // With no records, there is nothing for the later stages to enrich.
        if (snapshot.isEmpty()) return snapshot

        snapshot = pullTempleDb(snapshot, onBatch)
        return geocodeMissing(snapshot, onBatch)
    }

    private fun pullTempleDb(
        current: List<TempleRecord>,
        onBatch: (List<TempleRecord>) -> Unit,
    ): List<TempleRecord> {
        var snapshot = current
        // Pages run from 1 to at most 20. The loop stops early on a failed fetch, an empty page,
        // or a body that reports no further pages.
        for (page in 1..20) {
            val body: String
            try {
                body = http.get(templeDbUrl(page))
            } catch (e: Exception) {
                if (e is InterruptedException) throw e
                break
            }
            val records = TempleDbParser.parse(body)
            if (records.isEmpty()) break

            snapshot = CatalogMerger.applySiteFacts(snapshot, records)
            onBatch(snapshot)

            // This is checked after merging, so the records on the last page are still applied.
            if (!TempleDbParser.hasMore(body)) break
        }
        return snapshot
    }

    private fun geocodeMissing(
        current: List<TempleRecord>,
        onBatch: (List<TempleRecord>) -> Unit,
    ): List<TempleRecord> {
        var snapshot = current
        val pending = snapshot.filter { needsGeocode(it) }
        // Records that share a trimmed location share one lookup, and the LinkedHashMap keeps
        // areas in the order they were first seen.
        val byArea = LinkedHashMap<String, MutableList<TempleRecord>>()
        for (temple in pending) {
            val key = temple.location.trim()
            byArea.getOrPut(key) { mutableListOf() }.add(temple)
        }

        for ((area, temples) in byArea) {
            if (area.isEmpty()) continue
            // An area with no coordinate leaves its records unchanged and sends no batch.
            val coordinate = areaCoordinate(area, temples) ?: continue
            // Every record in the area gets the same coordinate, with the trimmed area passed as
            // its place.
            snapshot = temples.fold(snapshot) { acc, temple ->
                CatalogMerger.applyPlace(acc, temple.id, area, coordinate.first, coordinate.second)
            }
            onBatch(snapshot)
        }
        return snapshot
    }

    // Tries the bare area first, then "name, area" for each temple in turn, and returns the first
    // hit. For area "Lima" and a temple named "North", the second query is "North, Lima".
    private fun areaCoordinate(area: String, temples: List<TempleRecord>): Pair<Double, Double>? {
        geocoder.locate(area)?.let { return it }
        for (temple in temples) {
            val specific = "${temple.name}, $area"
            if (specific != area) {
                geocoder.locate(specific)?.let { return it }
            }
        }
        return null
    }

    companion object {
        const val LIST_URL = "https://www.churchofjesuschrist.org/temples/list?lang=eng"

        fun templeDbUrl(page: Int): String =
            "https://www.templedb.org/api/temples" +
                "?limit=100&page=$page" +
                "&fields=id,name,location.latitude,location.longitude,timeline"

        /**
         * Site-precision records and records without a location are never geocoded. Other records
         * are geocoded until they have Place precision, a latitude, and a place query equal to
         * their current location, so a changed location triggers a new lookup.
         */
        fun needsGeocode(temple: TempleRecord): Boolean = when {
            temple.precision == CoordinatePrecision.Site -> false
            temple.location.isBlank() -> false
            temple.precision != CoordinatePrecision.Place || temple.latitude == null -> true
            else -> temple.placeQuery != temple.location
        }

        fun needsOfficialList(temples: List<TempleRecord>): Boolean =
            temples.size < CatalogGoal.MINIMUM_TEMPLES ||
                temples.any { !ChurchUrl.isOfficial(it.officialUrl) }
    }
}
