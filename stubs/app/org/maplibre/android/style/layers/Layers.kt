// Stand-in for MapLibre's Android map library (native code that cannot run on the JVM): only the
// members that QuadaVel calls. See README.md.
package org.maplibre.android.style.layers

import org.maplibre.android.style.expressions.Expression

/**
 * Records properties in a map by style name, where a repeated name keeps the last value.
 * withProperties returns Layer here, where MapLibre's CircleLayer and SymbolLayer return their own
 * type.
 */
class PropertyValue<T>(val name: String, val value: T)

/** A layer draws its source's features with the properties set on it. */
open class Layer(val id: String, val sourceId: String) {
    val properties = LinkedHashMap<String, Any?>()

    fun withProperties(vararg values: PropertyValue<*>): Layer = apply { values.forEach { properties[it.name] = it.value } }
}

class CircleLayer(id: String, sourceId: String) : Layer(id, sourceId)
class SymbolLayer(id: String, sourceId: String) : Layer(id, sourceId)

object PropertyFactory {
    fun circleRadius(value: Expression) = PropertyValue("circle-radius", value)
    fun circleColor(value: String) = PropertyValue("circle-color", value)
    fun circleOpacity(value: Expression) = PropertyValue("circle-opacity", value)
    fun circleOpacity(value: Float) = PropertyValue("circle-opacity", value)
    fun circleStrokeWidth(value: Float) = PropertyValue("circle-stroke-width", value)
    fun circleStrokeColor(value: String) = PropertyValue("circle-stroke-color", value)
    fun circleStrokeOpacity(value: Expression) = PropertyValue("circle-stroke-opacity", value)
    fun iconImage(value: String) = PropertyValue("icon-image", value)
    fun iconSize(value: Expression) = PropertyValue("icon-size", value)
    fun iconOpacity(value: Expression) = PropertyValue("icon-opacity", value)
    fun iconAllowOverlap(value: Boolean) = PropertyValue("icon-allow-overlap", value)
    fun iconIgnorePlacement(value: Boolean) = PropertyValue("icon-ignore-placement", value)
}
