/*
 * Persists the catalog as one JSON file holding a schema number and a temples array, and reads it
 * back. load returns an empty list for a missing file or unreadable JSON. save writes a sibling
 * .tmp file and then moves it into place. The wire strings for precision and group are written as
 * the readers below expect, so records round-trip.
 */
package quadavel.catalog

import java.io.File
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

class CatalogStore(private val path: File) {
    fun load(): List<TempleRecord> = try {
        // Array entries that are not JSON objects become null and are filtered out, while the
        // remaining entries still load.
        if (!path.isFile) emptyList() else JSONObject(path.readText()).optJSONArray("temples")
            ?.let { array -> List(array.length()) { index -> array.optJSONObject(index)?.readTemple() ?: return@List null } }
            ?.filterNotNull() ?: emptyList()
    } catch (_: Exception) { emptyList() }

    fun save(temples: List<TempleRecord>) {
        path.parentFile?.mkdirs()
        val json = JSONObject().put("schema", 1).put("temples", JSONArray().also { all -> temples.forEach { all.put(it.writeTemple()) } })
        val temporary = File(path.parentFile, "${path.name}.tmp")
        temporary.writeText(json.toString())
        // When the old file cannot be deleted or the rename fails, the text is copied into the
        // target instead and the temporary file is removed.
        if (!path.exists() || path.delete()) { if (!temporary.renameTo(path)) { path.writeText(temporary.readText()); temporary.delete() } }
        else { path.writeText(temporary.readText()); temporary.delete() }
    }

    /**
     * Missing strings read as empty, an unknown precision reads as None and an unknown group reads
     * as Announced. An empty placeQuery reads as null.
     */
    private fun JSONObject.readTemple(): TempleRecord = TempleRecord(
        id = optString("id"), name = optString("name"), location = optString("location"),
        latitude = optDoubleOrNull("latitude"), longitude = optDoubleOrNull("longitude"),
        precision = precision(optString("precision", "none")),
        group = group(optString("group", "announced")), officialUrl = optString("officialUrl"),
        groundbreaking = optDate("groundbreaking"), dedicated = optDate("dedicated"),
        scheduledOpen = optDate("scheduledOpen"), placeQuery = if (isNull("placeQuery")) null else optString("placeQuery").takeIf(String::isNotEmpty)
    )
    /**
     * Nulls are written as JSON null, so every key is always present. Dates are written in ISO
     * form, which optDate reads back.
     */
    private fun TempleRecord.writeTemple(): JSONObject = JSONObject()
        .put("id", id).put("name", name).put("location", location)
        .put("latitude", latitude ?: JSONObject.NULL).put("longitude", longitude ?: JSONObject.NULL)
        .put("precision", precision.name.lowercase()).put("group", groupWire(group)).put("officialUrl", officialUrl)
        .put("groundbreaking", groundbreaking?.toString() ?: JSONObject.NULL)
        .put("dedicated", dedicated?.toString() ?: JSONObject.NULL)
        .put("scheduledOpen", scheduledOpen?.toString() ?: JSONObject.NULL)
        .put("placeQuery", placeQuery ?: JSONObject.NULL)
    private fun precision(value: String) = when (value) { "site" -> CoordinatePrecision.Site; "place" -> CoordinatePrecision.Place; else -> CoordinatePrecision.None }
    private fun group(value: String) = when (value) { "underConstruction" -> TempleGroup.UnderConstruction; "inOperation" -> TempleGroup.InOperation; "beingRenovated" -> TempleGroup.BeingRenovated; else -> TempleGroup.Announced }
    private fun groupWire(value: TempleGroup) = when (value) {
        TempleGroup.Announced -> "announced"; TempleGroup.UnderConstruction -> "underConstruction"
        TempleGroup.InOperation -> "inOperation"; TempleGroup.BeingRenovated -> "beingRenovated"
    }
    /**
     * Accepts JSON numbers and numeric strings, so both 40.5 and "40.5" read as 40.5. Other values
     * read as null.
     */
    private fun JSONObject.optDoubleOrNull(name: String): Double? = when (val value = if (has(name) && !isNull(name)) opt(name) else null) {
        is Number -> value.toDouble(); is String -> value.toDoubleOrNull(); else -> null
    }
    /**
     * Expects ISO yyyy-MM-dd; malformed text gives null instead of failing the whole load.
     */
    private fun JSONObject.optDate(name: String): LocalDate? = if (!has(name) || isNull(name)) null else try { LocalDate.parse(optString(name)) } catch (_: Exception) { null }
}
