package com.dalnemex.quadavel

import android.os.Looper
import android.widget.TextView
import java.io.File
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import quadavel.catalog.CatalogStore
import quadavel.catalog.CoordinatePrecision
import quadavel.catalog.NetHttp
import quadavel.catalog.TempleGroup
import stubs.web.TempleWebServer

/** The background refresh of the started app against the replacement web server (stubs/web). */
@RunWith(RobolectricTestRunner::class)
class RefreshTest {
    companion object {
        const val LIST = "www.churchofjesuschrist.org"
    }

    // In each test, as Robolectric runs class-level set-up outside the app's sandbox.
    @Before fun startServer() = TempleWebServer.start()
    @After fun stopServer() = TempleWebServer.stop()

    private val store = CatalogStore(File(RuntimeEnvironment.getApplication().filesDir, "temples.json"))
    private lateinit var controller: ActivityController<MainActivity>

    private fun until(seconds: Int, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun firstRoundSavesAndShowsTheListWithSitesAndPlaces() {
        val lists = TempleWebServer.hits(LIST)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        until(40) { TempleWebServer.hits(LIST) > lists + 1 } // the second round has begun
        val saved = store.load().associateBy { it.id }
        assertEquals(8, saved.size)
        val provo = saved.getValue("provo-city-center-temple")
        assertEquals(listOf(40.233843, -111.658535, CoordinatePrecision.Site, TempleGroup.InOperation, LocalDate.of(2012, 5, 12), LocalDate.of(2016, 3, 20),
            "https://www.churchofjesuschrist.org/temples/details/provo-city-center-temple?lang=eng"),
            listOf(provo.latitude, provo.longitude, provo.precision, provo.group, provo.groundbreaking, provo.dedicated, provo.officialUrl))
        val oslo = saved.getValue("oslo-norway-temple")
        assertEquals(listOf(TempleGroup.UnderConstruction, LocalDate.of(2031, 6, 1), CoordinatePrecision.Site),
            listOf(oslo.group, oslo.scheduledOpen, oslo.precision))
        assertEquals(TempleGroup.BeingRenovated, saved.getValue("salt-lake-temple").group)
        for ((id, at) in mapOf("lima-peru-los-olivos-temple" to (-12.046374 to -77.042793), "cusco-peru-temple" to (-13.53195 to -71.967463))) {
            val temple = saved.getValue(id)
            assertEquals(listOf(at.first, at.second, CoordinatePrecision.Place, temple.location),
                listOf(temple.latitude, temple.longitude, temple.precision, temple.placeQuery))
        }
        assertEquals(null to CoordinatePrecision.None, saved.getValue("tarawa-kiribati-temple").let { it.latitude to it.precision })

        val screen = controller.get()
        val counts = listOf(R.id.countOperation, R.id.countRenovated, R.id.countConstruction, R.id.countAnnounced, R.id.countTotal)
        assertEquals(listOf("3", "1", "2", "2", "8"), counts.map { screen.findViewById<TextView>(it).text.toString() })
        assertEquals("Placing temples… 7 of 8", screen.findViewById<TextView>(R.id.waiting).text.toString())
        screen.findViewById<MapView>(R.id.mapView).getMapAsync { map ->
            assertEquals(7, map.style!!.getSourceAs<GeoJsonSource>("temples")!!.features.size)
        }
        controller.destroy()
    }

    @Test
    fun closingTheScreenEndsTheRefreshAfterTheRoundInFlight() {
        val lists = TempleWebServer.hits(LIST)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        until(10) { TempleWebServer.hits(LIST) > lists }
        controller.pause().stop().destroy()
        // The round in flight goes on and is saved; no round follows it (it ends about 5 s after
        // Cusco is placed, and the next would start 2 s later).
        until(30) { store.load().any { it.id == "cusco-peru-temple" && it.precision == CoordinatePrecision.Place } }
        Thread.sleep(9000)
        assertEquals(lists + 1, TempleWebServer.hits(LIST))
    }

    @Test
    fun netHttpThrowsOnAnAnswerOutside2xx() {
        assertThrows(IllegalStateException::class.java) { NetHttp().get("https://www.templedb.org/api/missing") }
    }
}
