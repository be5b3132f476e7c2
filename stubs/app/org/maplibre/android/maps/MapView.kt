// Stand-in for MapLibre's Android map library (native code that cannot run on the JVM): only the
// members that QuadaVel calls. It draws no map; it keeps the map's state and turns a finger's tap,
// long press and drag into the map's click, long-click and camera-move events. See README.md.
package org.maplibre.android.maps

import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import org.maplibre.android.camera.CameraPosition

/**
 * Records lifecycle calls by name instead of driving a renderer. A drag only recentres the camera
 * by the scroll delta at the same zoom, so, unlike MapLibre, there is no pinch zoom, rotation,
 * tilt or fling.
 */
fun interface OnMapReadyCallback {
    fun onMapReady(map: MapLibreMap)
}

class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val map = MapLibreMap(this)
    /** The lifecycle calls received, in order. */
    val lifecycle = mutableListOf<String>()
    private var dragging = false

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean { dragging = false; return true }
        override fun onSingleTapUp(e: MotionEvent): Boolean { map.click(PointF(e.x, e.y)); return true }
        override fun onLongPress(e: MotionEvent) { map.longClick(PointF(e.x, e.y)) }
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (!dragging) { dragging = true; map.moveStarted(MapLibreMap.OnCameraMoveStartedListener.REASON_API_GESTURE) }
            val center = PointF(width / 2f + dx, height / 2f + dy)
            map.cameraPosition = CameraPosition(map.projection.fromScreenLocation(center), map.cameraPosition.zoom)
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean = gestures.onTouchEvent(event)

    fun getMapAsync(callback: OnMapReadyCallback) { post { if ("onDestroy" !in lifecycle) callback.onMapReady(map) } }

    fun onCreate(savedInstanceState: Bundle?) { lifecycle += "onCreate" }
    fun onStart() { lifecycle += "onStart" }
    fun onResume() { lifecycle += "onResume" }
    fun onPause() { lifecycle += "onPause" }
    fun onStop() { lifecycle += "onStop" }
    fun onLowMemory() { lifecycle += "onLowMemory" }
    fun onSaveInstanceState(outState: Bundle) { lifecycle += "onSaveInstanceState" }
    fun onDestroy() { lifecycle += "onDestroy" }
}
