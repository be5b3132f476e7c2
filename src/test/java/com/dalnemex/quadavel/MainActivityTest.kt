package com.dalnemex.quadavel

import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import java.io.File
import java.time.Duration
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import quadavel.catalog.CatalogStore
import quadavel.catalog.CoordinatePrecision
import quadavel.catalog.TempleGroup
import quadavel.catalog.TempleRecord

/** The screen as the manifest starts it, with a saved catalogue; no web server runs here. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val main = shadowOf(Looper.getMainLooper())
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var map: MapLibreMap
    private val provo = TempleRecord("provo-city-center-temple", "Provo City Center Temple", "Provo, Utah", 40.2338, -111.6585,
        CoordinatePrecision.Site, TempleGroup.InOperation, url("provo-city-center-temple"), LocalDate.of(2012, 5, 12), LocalDate.of(2016, 3, 20))
    private val saved = listOf(provo,
        TempleRecord("rome-italy-temple", "Rome Italy Temple", "Rome, Italy", 41.9637, 12.5851, CoordinatePrecision.Site,
            TempleGroup.BeingRenovated, url("rome-italy-temple")),
        TempleRecord("oslo-norway-temple", "Oslo Norway Temple", "Oslo, Norway", 59.9139, 10.7522, CoordinatePrecision.Place,
            TempleGroup.UnderConstruction, "http://www.churchofjesuschrist.org/temples/details/oslo-norway-temple", scheduledOpen = LocalDate.of(2031, 6, 1)),
        TempleRecord("tarawa-kiribati-temple", "Tarawa Kiribati Temple", "Tarawa, Kiribati"))

    private fun url(slug: String) = "https://www.churchofjesuschrist.org/temples/details/$slug?lang=eng"
    private fun <T : View> view(id: Int): T = controller.get().findViewById(id)
    private fun visible(id: Int) = view<View>(id).visibility == View.VISIBLE

    private fun launch(temples: List<TempleRecord> = saved) {
        if (temples.isNotEmpty()) CatalogStore(File(RuntimeEnvironment.getApplication().filesDir, "temples.json")).save(temples)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        view<MapView>(R.id.mapView).getMapAsync { map = it }
        // The saved catalogue is read off the main thread, then shown on it.
        repeat(100) { main.idle(); if (view<TextView>(R.id.countTotal).text.isNotEmpty()) return; Thread.sleep(20) }
        fail("the saved catalogue was not shown")
    }

    private fun touch(at: LatLng, holdMillis: Long, moveBy: Float = 0f) {
        val point = map.projection.toScreenLocation(at)
        val mapView = view<MapView>(R.id.mapView)
        val down = SystemClock.uptimeMillis()
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0))
        if (moveBy != 0f) mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, point.x + moveBy, point.y, 0))
        main.idleFor(Duration.ofMillis(holdMillis))
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point.x + moveBy, point.y, 0))
        main.idle()
    }

    // Closing the screen ends its refresh, which would otherwise outlive the test.
    @After fun close() { if (!controller.get().isDestroyed) controller.destroy() }

    private fun back() { controller.get().onBackPressedDispatcher.onBackPressed(); main.idle() }

    @Test
    fun startOpensTheMapCentredWithRotateAndTiltOff() {
        launch()
        assertEquals(LatLng(15.0, 0.0), map.cameraPosition.target)
        assertEquals(1.15, map.cameraPosition.zoom, 0.0)
        assertFalse(map.uiSettings.isRotateGesturesEnabled || map.uiSettings.isTiltGesturesEnabled)
        assertEquals(listOf(0.8, 18.0), listOf(map.minZoomLevel, map.maxZoomLevel))
        assertTrue(visible(R.id.aboutButton))
    }

    @Test
    fun savedCatalogueShowsCountsBannerAndOneFeaturePerPlacedTemple() {
        launch()
        val counts = listOf(R.id.countOperation, R.id.countRenovated, R.id.countConstruction, R.id.countAnnounced, R.id.countTotal)
        assertEquals(listOf("1", "1", "1", "1", "4"), counts.map { view<TextView>(it).text.toString() })
        assertEquals("Placing temples… 3 of 4", view<TextView>(R.id.waiting).text.toString())
        val features = map.style!!.getSourceAs<GeoJsonSource>("temples")!!.features
        assertEquals(listOf("provo-city-center-temple", "rome-italy-temple", "oslo-norway-temple"), features.map { it.getStringProperty("id") })
        assertEquals(listOf("Provo City Center Temple", "Provo, Utah", "May 12, 2012", "Opened March 20, 2016", provo.officialUrl),
            listOf("name", "location", "construction", "opening", "url").map { features[0].getStringProperty(it) })
        assertEquals("Opens June 1, 2031", features[2].getStringProperty("opening"))
    }

    @Test
    fun noSavedCatalogueShowsFindingTemples() {
        launch(emptyList())
        assertEquals("Finding temples…", view<TextView>(R.id.waiting).text.toString())
        assertEquals("0", view<TextView>(R.id.countTotal).text.toString())
    }

    @Test
    fun styleGetsTheSourceImageAndThreeLayersOnce() {
        launch()
        main.idleFor(Duration.ofSeconds(9)) // past the 8 s style retry
        val style = map.style!!
        assertEquals(listOf("temples"), style.sources.map { it.id })
        assertEquals(listOf("temple-dot", "temple-moroni", "temple-hit"), style.layers.map { it.id })
        assertEquals(512, style.getImage("moroni")!!.width)
        val radius = style.getLayer("temple-hit")!!.properties["circle-radius"] as Expression
        assertEquals("interpolate", radius.operator)
        assertEquals(2 + 6, radius.arguments.size) // linear, zoom, a stop per rung of the icon ladder
    }

    @Test
    fun longPressOnATempleShowsItsTipAndOtherTouchesHideIt() {
        launch()
        val tip = view<TextView>(R.id.tip)
        val empty = LatLng(-50.0, -150.0)
        val hides = listOf({ touch(empty, 1000) }, { touch(empty, 10) }, { touch(empty, 100, moveBy = 80f) },
            { view<View>(R.id.aboutButton).performClick() })
        for (hide in hides) {
            touch(LatLng(provo.latitude!!, provo.longitude!!), 1000)
            assertEquals("Provo City Center Temple\nProvo, Utah\nConstruction began: May 12, 2012\nOpened March 20, 2016", tip.text.toString())
            assertTrue(visible(R.id.tip))
            hide()
            assertFalse(visible(R.id.tip))
        }
    }

    @Test
    fun tapOnATempleOpensOnlyItsOfficialPage() {
        launch()
        val page = view<WebView>(R.id.templePage)
        touch(LatLng(59.9139, 10.7522), 10) // Oslo's url is http: nothing opens
        assertFalse(visible(R.id.templePage))
        touch(LatLng(provo.latitude!!, provo.longitude!!), 10)
        assertTrue(visible(R.id.templePage) && visible(R.id.closeTemple))
        assertEquals(provo.officialUrl, shadowOf(page).lastLoadedUrl)
        val client = shadowOf(page).webViewClient
        fun blocks(url: String) = client.shouldOverrideUrlLoading(page, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        assertEquals(listOf(true, true, false, false), listOf("https://example.org/", "http://www.churchofjesuschrist.org/",
            "about:blank", url("rome-italy-temple")).map(::blocks))
        view<View>(R.id.closeTemple).performClick()
        assertFalse(visible(R.id.templePage) || visible(R.id.closeTemple))
        assertEquals("about:blank", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun aboutScreenOpensAndClosesByItsButtonOrTheScrim() {
        launch()
        for (close in listOf(R.id.aboutClose, R.id.aboutScrim)) {
            view<View>(R.id.aboutButton).performClick()
            assertTrue(visible(R.id.aboutScrim))
            view<View>(close).performClick()
            assertFalse(visible(R.id.aboutScrim))
        }
    }

    @Test
    fun backClosesTheTemplePageThenTheAboutScreenThenLeaves() {
        launch()
        view<View>(R.id.aboutButton).performClick()
        touch(LatLng(provo.latitude!!, provo.longitude!!), 10)
        back()
        assertFalse(visible(R.id.templePage))
        assertTrue(visible(R.id.aboutScrim))
        back()
        assertFalse(visible(R.id.aboutScrim) || controller.get().isFinishing)
        back()
        assertTrue(controller.get().isFinishing)
        // Where leaving only moves the app to the background, Back still closes a layer on return.
        view<View>(R.id.aboutButton).performClick()
        back()
        assertFalse(visible(R.id.aboutScrim))
    }

    @Test
    fun lifecycleReachesTheMapView() {
        launch()
        controller.pause().stop().saveInstanceState(Bundle())
        controller.get().onLowMemory()
        controller.destroy()
        assertEquals(listOf("onCreate", "onStart", "onResume", "onPause", "onStop", "onSaveInstanceState", "onLowMemory", "onDestroy"),
            view<MapView>(R.id.mapView).lifecycle)
    }
}
