// Stand-in for MapLibre's Android map library (native code that cannot run on the JVM): only the
// members that QuadaVel calls. See README.md.
package org.maplibre.android.style.sources

import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection

/**
 * GeoJsonSource keeps the latest collection's features, or an empty list when it has none.
 */
open class Source(val id: String)

/** Keeps the features last pushed, as the renderer would draw them. */
class GeoJsonSource(id: String, features: FeatureCollection) : Source(id) {
    var features: List<Feature> = features.features().orEmpty()
        private set

    fun setGeoJson(features: FeatureCollection) { this.features = features.features().orEmpty() }
}
