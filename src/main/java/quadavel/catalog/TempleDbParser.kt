package quadavel.catalog

import java.time.LocalDate

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses two payload shapes: `{ temple }` holding one temple, and
 * `{ temples, pagination }` holding a list.
 *
 * Read fail-soft: unparsable bodies read as empty, and coordinates failing [Coord.isValid]
 * are dropped.
 */
object TempleDbParser {

    /**
     * Temples in the payload, in document order. Malformed JSON reads as empty.
     */
    fun parse(json: String?): List<TempleDbFact> {
        if (json.isNullOrBlank()) return emptyList()
        return try {
            val root = JSONObject(json)
            // Detail shape first: an object named `temple`.
            val detail = root.optJSONObject("temple")
            if (detail != null) return listOfNotNull(readTemple(detail))
            val array = root.optJSONArray("temples") ?: return emptyList()
            buildList {
                for (i in 0 until array.length()) {
                    array.optJSONObject(i)?.let { readTemple(it)?.let(::add) }
                }
            }
        } catch (e: JSONException) {
            emptyList()
        }
    }

    /** `pagination.hasMore`; false on any shape problem. */
    fun hasMore(json: String?): Boolean {
        if (json.isNullOrBlank()) return false
        return try {
            val pagination = JSONObject(json).optJSONObject("pagination") ?: return false
            pagination.optBoolean("hasMore", false)
        } catch (e: JSONException) {
            false
        }
    }

    private fun readTemple(item: JSONObject): TempleDbFact? {
        val id = Slug.normalize(item.optString("id", "")).ifEmpty { return null }
        val location = item.optJSONObject("location")
        val latitude = location?.let { readDouble(it, "latitude") }
        val longitude = location?.let { readDouble(it, "longitude") }
        val point = if (Coord.isValid(latitude, longitude)) latitude to longitude else null

        // First groundbreaking and earliest dedication date from the timeline.
        var groundbreaking: LocalDate? = null
        var dedicated: LocalDate? = null
        val timeline = item.optJSONArray("timeline") ?: JSONArray()
        for (i in 0 until timeline.length()) {
            val event = timeline.optJSONObject(i) ?: continue
            val milestone = event.optString("milestone", "")
            val date = ChurchDate.tryParse(event.optString("date", "")) ?: continue
            when {
                milestone.equals("Groundbreaking", ignoreCase = true) ->
                    if (groundbreaking == null) groundbreaking = date
                milestone.equals("Dedicated", ignoreCase = true) ->
                    if (dedicated == null || date < dedicated) dedicated = date
            }
        }
        return TempleDbFact(id, point?.first, point?.second, groundbreaking, dedicated)
    }

    /** A JSON number value, also accepting a numeric string; null when absent or non-numeric. */
    fun readDouble(obj: JSONObject, name: String): Double? {
        if (!obj.has(name) || obj.isNull(name)) return null
        val value = obj.opt(name)
        return (value as? Number)?.toDouble() ?: (value as? String)?.toDoubleOrNull()
    }
}
