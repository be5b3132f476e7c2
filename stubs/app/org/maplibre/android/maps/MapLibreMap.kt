// Stand-in for MapLibre's Android map library (native code that cannot run on the JVM): only the
// members that QuadaVel calls. The style "loads" at once with no tiles; features are placed by a
// Web-Mercator projection of the camera onto the view. See README.md.
package org.maplibre.android.maps

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.style.sources.Source
import org.maplibre.geojson.Feature
import org.maplibre.geojson.Point

/**
 * Keeps the camera, zoom limits, listeners and one Style in memory. setStyle hands the Style over
 * on the view's next post. MapView's gestures reach the listeners through click, longClick and
 * moveStarted. Projection converts between coordinates and view pixels using only the camera's
 * target and zoom, without MapLibre's bearing and tilt.
 */
class UiSettings {
    var isRotateGesturesEnabled = true
    var isTiltGesturesEnabled = true
}

class MapLibreMap internal constructor(private val view: MapView) {
    val uiSettings = UiSettings()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0.0)
    var minZoomLevel = 0.0
        private set
    var maxZoomLevel = 25.5
        private set
    var style: Style? = null
        private set
    val projection = Projection()
    private val clickListeners = mutableListOf<OnMapClickListener>()
    private val longClickListeners = mutableListOf<OnMapLongClickListener>()
    private val moveStartedListeners = mutableListOf<OnCameraMoveStartedListener>()

    fun setMinZoomPreference(zoom: Double) { minZoomLevel = zoom }
    fun setMaxZoomPreference(zoom: Double) { maxZoomLevel = zoom }
    fun addOnMapClickListener(listener: OnMapClickListener) { clickListeners += listener }
    fun addOnMapLongClickListener(listener: OnMapLongClickListener) { longClickListeners += listener }
    fun addOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener) { moveStartedListeners += listener }

    /** The style is ready on the next turn of the main looper; a newer call replaces it. */
    fun setStyle(builder: Style.Builder, callback: Style.OnStyleLoaded) {
        val next = Style(builder.uri)
        style = null
        view.post { style = next; callback.onStyleLoaded(next) }
    }

    /** The features of the layers' sources whose point falls inside the box on screen. */
    fun queryRenderedFeatures(box: RectF, vararg layerIds: String): List<Feature> {
        // Unlike MapLibre, which tests what was drawn, this projects only the Point features of
        // the named layers' GeoJSON sources, so other geometries never match and circle or icon
        // size is ignored.
        val style = style ?: return emptyList()
        return layerIds.mapNotNull { style.getLayer(it) }
            .flatMap { style.getSourceAs<GeoJsonSource>(it.sourceId)?.features.orEmpty() }
            .filter { feature ->
                val point = feature.geometry() as? Point ?: return@filter false
                val screen = projection.toScreenLocation(LatLng(point.latitude(), point.longitude()))
                box.contains(screen.x, screen.y)
            }
    }

    internal fun click(point: PointF) { clickListeners.any { it.onMapClick(projection.fromScreenLocation(point)) } }
    internal fun longClick(point: PointF) { longClickListeners.any { it.onMapLongClick(projection.fromScreenLocation(point)) } }
    internal fun moveStarted(reason: Int) { moveStartedListeners.forEach { it.onCameraMoveStarted(reason) } }

    /** Web Mercator: the world is 512 dp wide at zoom 0, the camera target at the view's centre. */
    inner class Projection {
        private fun worldSize() = 512.0 * 2.0.pow(cameraPosition.zoom) * view.resources.displayMetrics.density
        private fun x(longitude: Double) = (longitude + 180.0) / 360.0
        private fun y(latitude: Double) = Math.toRadians(latitude).let { (1.0 - ln(tan(it) + 1.0 / cos(it)) / PI) / 2.0 }

        fun toScreenLocation(latLng: LatLng): PointF {
            val target = cameraPosition.target
            return PointF((view.width / 2.0 + (x(latLng.longitude) - x(target.longitude)) * worldSize()).toFloat(),
                (view.height / 2.0 + (y(latLng.latitude) - y(target.latitude)) * worldSize()).toFloat())
        }

        fun fromScreenLocation(point: PointF): LatLng {
            val target = cameraPosition.target
            val worldX = x(target.longitude) + (point.x - view.width / 2.0) / worldSize()
            val worldY = y(target.latitude) + (point.y - view.height / 2.0) / worldSize()
            return LatLng(Math.toDegrees(atan(sinh(PI * (1.0 - 2.0 * worldY)))), worldX * 360.0 - 180.0)
        }
    }

    fun interface OnMapClickListener { fun onMapClick(point: LatLng): Boolean }
    fun interface OnMapLongClickListener { fun onMapLongClick(point: LatLng): Boolean }
    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)
        companion object { const val REASON_API_GESTURE = 1 }
    }
}

/** A loaded style: the images, sources and layers added to it, each id once. */
class Style internal constructor(val uri: String) {
    private val images = HashMap<String, Bitmap>()
    private val sourcesById = LinkedHashMap<String, Source>()
    private val layersById = LinkedHashMap<String, Layer>()
    val sources: List<Source> get() = sourcesById.values.toList()
    val layers: List<Layer> get() = layersById.values.toList()

    fun addImage(name: String, image: Bitmap) { images[name] = image }
    fun getImage(name: String): Bitmap? = images[name]
    /**
     * A repeated id throws IllegalStateException here, where MapLibre throws
     * CannotAddSourceException, or CannotAddLayerException for a layer.
     */
    fun addSource(source: Source) { check(sourcesById.putIfAbsent(source.id, source) == null) { "Source ${source.id} exists" } }
    fun addLayer(layer: Layer) { check(layersById.putIfAbsent(layer.id, layer) == null) { "Layer ${layer.id} exists" } }
    fun getSource(id: String): Source? = sourcesById[id]
    @Suppress("UNCHECKED_CAST")
    fun <T : Source> getSourceAs(id: String): T? = sourcesById[id] as? T
    fun getLayer(id: String): Layer? = layersById[id]

    class Builder {
        var uri = ""
            private set
        fun fromUri(uri: String) = apply { this.uri = uri }
    }

    fun interface OnStyleLoaded { fun onStyleLoaded(style: Style) }
}
