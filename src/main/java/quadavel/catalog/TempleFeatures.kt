/*
 * Turns temple records into map features, keeping only records whose coordinates pass
 * Coord.isValid and adding tooltip text for construction start and opening.
 */
package quadavel.catalog

object TempleFeatures {
    /** Every temple we can place on a map, in `longitude`/`latitude` (x/y) order. */
    fun placed(temples: Iterable<TempleRecord>): List<TempleFeature> =
        temples
            .filter { Coord.isValid(it.latitude, it.longitude) }
            .map {
                // Longitude comes before latitude here, and the non-null assertions rely on the
                // filter above having kept only records that Coord.isValid accepted.
                TempleFeature(
                    it.id,
                    it.name,
                    it.location,
                    it.longitude!!,
                    it.latitude!!,
                    TooltipText.constructionBegan(it),
                    TooltipText.opening(it),
                    it.officialUrl,
                )
            }
}
