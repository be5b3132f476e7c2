package com.dalnemex.quadavel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.web.TempleWebServer

/**
 * The start (see README): the app runs in its host, Robolectric, started through its manifest, for
 * -Dseconds (default 20) against the replacement web server, then the screen is printed and drawn
 * to target/quadavel-screen.png. -Dcatalog=FILE is copied in as the saved temples.json first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        TempleWebServer.start()
        val files = RuntimeEnvironment.getApplication().filesDir
        System.getProperty("catalog")?.takeIf { it.isNotBlank() }?.let { File(it).copyTo(File(files, "temples.json"), true) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = controller.get().window.decorView
        val end = System.currentTimeMillis() + 1000L * (System.getProperty("seconds")?.toLongOrNull() ?: 20)
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }

        fun text(id: Int) = screen.findViewById<TextView>(id).text
        val banner = screen.findViewById<TextView>(R.id.waiting)
        var placed = 0
        screen.findViewById<MapView>(R.id.mapView).getMapAsync { map ->
            placed = map.style?.getSourceAs<GeoJsonSource>("temples")?.features?.size ?: 0
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("In operation: ${text(R.id.countOperation)}\nBeing renovated: ${text(R.id.countRenovated)}\n" +
            "Under construction: ${text(R.id.countConstruction)}\nAnnounced: ${text(R.id.countAnnounced)}\nTotal: ${text(R.id.countTotal)}\n" +
            "Banner: ${if (banner.visibility == View.VISIBLE) banner.text else "(hidden)"}\nTemples on the map: $placed\n" +
            "Saved catalogue: " + (File(files, "temples.json").takeIf { it.isFile }?.copyTo(File("target/temples.json"), true) ?: "none"))

        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/quadavel-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/quadavel-screen.png")
        controller.pause().stop().destroy()
    }
}
