package quadavel.catalog

/** A temple as read from the source: identity, raw coordinates, and the raw construction status. */
data class TempleFeature(
    val id: String,
    val name: String,
    val location: String,
    val longitude: Double,
    val latitude: Double,
    val construction: String,
    val opening: String,
    val url: String,
)
