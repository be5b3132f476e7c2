package quadavel.catalog

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import org.json.JSONArray
import org.json.JSONObject

/**
 * Resolves a place query to coordinates using OpenStreetMap data over two endpoints:
 * **Nominatim** first, then **Photon** as a second opinion when Nominatim finds nothing.
 * Fetching goes through the shared [PageSource]; query text is URL-encoded.
 *
 * Pauses before each request; [pauseMillis] is injectable so tests need not wait.
 *
 * Returns null when neither endpoint finds the place.
 */
class OsmGeocoder(
    private val http: PageSource,
    private val pauseMillis: Long = 1100L,
) : Geocoder {

    @Throws(InterruptedException::class)
    override fun locate(query: String): Pair<Double, Double>? {
        val text = query.trim()
        if (text.isEmpty()) return null
        return request { nominatim(text) } ?: request { photon(text) }
    }

    /** Space successive requests by the pause, then run the call; a failure is a miss. */
    @Throws(InterruptedException::class)
    private fun request(call: () -> Pair<Double, Double>?): Pair<Double, Double>? {
        if (pauseMillis > 0) Thread.sleep(pauseMillis)
        return try {
            call()
        } catch (e: Exception) {
            if (e is InterruptedException) throw e
            null
        }
    }

    /** The first valid hit from Nominatim; the endpoint answers with a JSON array of places. */
    private fun nominatim(query: String): Pair<Double, Double>? {
        val url = "https://nominatim.openstreetmap.org/search" +
            "?format=jsonv2&limit=1&q=" + encode(query)
        val array = JSONArray(http.get(url))
        for (index in 0 until array.length()) {
            val entry = array.optJSONObject(index) ?: continue
            val lat = entry.optString("lat", "").toDoubleOrNull()
            val lon = entry.optString("lon", "").toDoubleOrNull()
            if (Coord.isValid(lat, lon)) return lat!! to lon!!
        }
        return null
    }

    /** The first valid feature from Photon; the endpoint answers with a GeoJSON feature set. */
    private fun photon(query: String): Pair<Double, Double>? {
        val url = "https://photon.komoot.io/api/?limit=1&q=" + encode(query)
        val features = JSONObject(http.get(url)).optJSONArray("features") ?: return null
        if (features.length() == 0) return null
        // GeoJSON lists coordinates as [longitude, latitude].
        val coords = features.getJSONObject(0).optJSONObject("geometry")
            ?.optJSONArray("coordinates") ?: return null
        if (coords.length() < 2) return null
        val lon = coords.optDouble(0)
        val lat = coords.optDouble(1)
        if (!Coord.isValid(lat, lon)) return null
        return lat to lon
    }

    private fun encode(query: String): String =
        URLEncoder.encode(query, StandardCharsets.UTF_8)
}
