// Stand-in for MapLibre's Android map library (native code that cannot run on the JVM): only the
// members that QuadaVel calls. See README.md.
package org.maplibre.android.geometry

/**
 * Accepts any latitude without a check, unlike MapLibre's LatLng, which throws for one outside -90
 * to 90.
 */
data class LatLng(val latitude: Double, val longitude: Double)
