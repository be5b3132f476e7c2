// Stand-in for MapLibre's Android map library (native code that cannot run on the JVM): only the
// members that QuadaVel calls. See README.md.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng

class CameraPosition(val target: LatLng, val zoom: Double) {
    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0.0
        fun target(target: LatLng) = apply { this.target = target }
        fun zoom(zoom: Double) = apply { this.zoom = zoom }
        fun build() = CameraPosition(target, zoom)
    }
}
