/*
 * Draws a temple catalogue on a MapLibre map and keeps it current. Once the map is ready,
 * loadStyle installs one GeoJSON source with three layers on top of it, and startLoading shows the
 * catalogue cached on disk before a background session refreshes it. Each refreshed batch goes to
 * publish, which saves it and redraws on the main thread. The main-thread code shares temples,
 * styleReady and styleAttempt, and pushFeatures does nothing until the style's layers exist. A tap
 * is matched against the hit layer and opens an official church page in the WebView, while a
 * long-press shows a text tip.
 */
package com.dalnemex.quadavel

import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.dalnemex.quadavel.databinding.ActivityMainBinding
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point
import quadavel.catalog.CatalogGoal
import quadavel.catalog.CatalogStore
import quadavel.catalog.ChurchUrl
import quadavel.catalog.IconFrame
import quadavel.catalog.IconScale
import quadavel.catalog.NetHttp
import quadavel.catalog.OsmGeocoder
import quadavel.catalog.StatusGroups
import quadavel.catalog.TempleFeature
import quadavel.catalog.TempleFeatures
import quadavel.catalog.TempleRecord
import quadavel.catalog.TempleRefresh
import quadavel.catalog.TempleSession

/**
 * Temple Tour — a map of temples. Long-press a temple for a short summary,
 * tap it to open its official church page.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /** Vector map style. */
        private const val STYLE_URL = "https://tiles.openfreemap.org/styles/positron"
        /**
         * All three layers read from this one source, and installLayers treats its presence as a
         * sign that the layers are already installed.
         */
        private const val SOURCE = "temples"
        private const val DOTS = "temple-dot"
        private const val MORONI = "temple-moroni"
        /**
         * featureAt queries this layer and no other.
         */
        private const val HIT = "temple-hit"
        private const val IMAGE = "moroni"
    }

    private lateinit var binding: ActivityMainBinding
    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, and onDestroy cancels
     * the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Lazy because filesDir needs the activity's context, which is not yet attached when the
     * property is constructed.
     */
    private val store by lazy { CatalogStore(File(filesDir, "temples.json")) }
    /**
     * Assigned only inside the getMapAsync callback, so featureAt checks isInitialized before
     * using it.
     */
    private lateinit var map: MapLibreMap

    /**
     * Becomes true only after installLayers has run on a loaded style. Until then pushFeatures and
     * featureAt return early.
     */
    private var styleReady = false
    /**
     * Each loadStyle call increments this, and a style callback or timeout acts only if its
     * attempt is still the latest. For example, if attempt 1 times out and attempt 2 starts, a
     * late callback from attempt 1 sees 1 != 2 and is ignored.
     */
    private val styleAttempt = AtomicInteger()
    /**
     * The last list shown, kept so loadStyle can push it once the style becomes ready.
     */
    private var temples: List<TempleRecord> = emptyList()
    /**
     * Non-null once loading has started, which stops startLoading from launching a second refresh.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The MapView needs every lifecycle call forwarded to it, starting here with the saved
        // state.
        binding.mapView.onCreate(savedInstanceState)

        // The page view runs JavaScript and DOM storage. openTemple replaces this plain client
        // with one that limits navigation.
        binding.templePage.settings.javaScriptEnabled = true
        binding.templePage.settings.domStorageEnabled = true
        binding.templePage.webViewClient = WebViewClient()

        binding.aboutButton.setOnClickListener { showAbout(true) }
        binding.aboutScrim.setOnClickListener { showAbout(false) }
        binding.aboutClose.setOnClickListener { showAbout(false) }
        binding.closeTemple.setOnClickListener { closeTemple() }

        // Back closes the temple page first, then the about screen, and only after both falls
        // through to the default action.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    binding.templePage.visibility == View.VISIBLE -> closeTemple()
                    binding.aboutScrim.visibility == View.VISIBLE -> showAbout(false)
                    else -> {
                        // Disabling this callback before re-dispatching lets the default Back
                        // action run instead of looping back here. It is enabled again after, as
                        // that action may only move the app to the background.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            }
        })

        // The map arrives asynchronously, so everything that touches map is set up inside this
        // callback.
        binding.mapView.getMapAsync { mapLibre ->
            map = mapLibre
            map.uiSettings.isRotateGesturesEnabled = false
            map.uiSettings.isTiltGesturesEnabled = false
            // Starts on a zoomed-out world view centred at latitude 15, longitude 0.
            map.cameraPosition = CameraPosition.Builder()
                .target(LatLng(15.0, 0.0)).zoom(1.15).build()
            map.setMinZoomPreference(0.8); map.setMaxZoomPreference(18.0)

            // The tip is hidden on every tap. The click counts as consumed only when a temple was
            // hit.
            map.addOnMapClickListener { latLng ->
                val hit = featureAt(latLng)
                hideTip()
                if (hit != null) openTemple(hit.getStringProperty("url"))
                hit != null
            }
            // A long-press is always consumed: it shows the tip for a temple, or hides the tip
            // over empty map.
            map.addOnMapLongClickListener { latLng ->
                val hit = featureAt(latLng)
                if (hit != null) showTip(hit) else hideTip()
                true
            }
            // The tip is a fixed overlay, so any camera movement dismisses it.
            map.addOnCameraMoveStartedListener { hideTip() }

            loadStyle()
            // Show the cached index at once, then refresh in the background.
            startLoading()
        }
    }

    /** Load the remembered temples, then refresh the records in the background. */
    private fun startLoading() {
        if (loadJob != null) return
        loadJob = scope.launch {
            // Disk read happens on IO; the result is then shown on the main dispatcher.
            val cached = withContext(Dispatchers.IO) { store.load() }
            showTemples(cached)                         // the saved map, instantly
            // One NetHttp instance is shared by the refresh and the geocoder.
            val http = NetHttp()
            val session = TempleSession(
                TempleRefresh(http, OsmGeocoder(http)))
            withContext(Dispatchers.IO) {
                // The refresh keeps going only while loadJob is active: this context's own job is
                // its child, and is set even when launch has not yet returned loadJob. publish is
                // called from this IO context, not the main thread.
                session.loadUntilPlaced(cached, ::publish, shouldContinue = { isActive })
            }
        }
    }

    /** A refreshed catalogue arrives: remember it and redraw. */
    private fun publish(batch: List<TempleRecord>) {
        // A failed save is ignored, so the batch is still drawn even when it could not be cached.
        try {
            store.save(batch)
        } catch (e: Exception) {
        }
        // publish runs on an IO thread, so drawing moves back to the main scope; once the scope is
        // cancelled this launch no longer runs.
        scope.launch { showTemples(batch) }
    }

    /**
     * Main thread only. It updates the status counters, the waiting banner and the map features
     * from the same list.
     */
    private fun showTemples(next: List<TempleRecord>) {
        temples = next
        val status = StatusGroups.count(next)
        binding.countOperation.text = status.inOperation.toString()
        binding.countRenovated.text = status.beingRenovated.toString()
        binding.countConstruction.text = status.underConstruction.toString()
        binding.countAnnounced.text = status.announced.toString()
        binding.countTotal.text = status.total.toString()

        // For 120 placed out of 200 records, the banner reads "Placing temples… 120 of 200" until
        // CatalogGoal reports the list complete.
        val placed = CatalogGoal.placedCount(next)
        if (CatalogGoal.isComplete(next)) binding.waiting.visibility = View.GONE
        else {
            binding.waiting.visibility = View.VISIBLE
            // An empty list shows the finding-temples string instead of "0 of 0".
            binding.waiting.text = if (next.isEmpty()) getString(R.string.finding_temples)
            else "Placing temples… $placed of ${next.size}"
        }

        // Only the features that TempleFeatures.placed returns reach the map.
        pushFeatures(TempleFeatures.placed(next))
    }

    // ---- Map layers -----------------------------------------------------------------

    private fun loadStyle() {
        val attempt = styleAttempt.incrementAndGet()
        // This callback installs layers only if no newer attempt has started since this one.
        map.setStyle(Style.Builder().fromUri(STYLE_URL)) { style ->
            if (attempt == styleAttempt.get()) {
                installLayers(style)
                styleReady = true
                pushFeatures(TempleFeatures.placed(temples))
            }
        }
        // Retry if the style has not loaded within 8 seconds.
        binding.mapView.postDelayed({
            // Retries only if the style is still not ready and no newer attempt has begun, so each
            // timeout starts at most one follow-up.
            if (!styleReady && attempt == styleAttempt.get()) loadStyle()
        }, 8000)
    }

    /**
     * Layers are added in the order dots, icons, hit circles, so the hit circles draw on top.
     */
    private fun installLayers(style: Style) {
        // Returns at once if the source already exists, so layer and source ids are never added
        // twice to the same style.
        if (style.getSource(SOURCE) != null) return
        // The image is registered before the symbol layer that refers to IMAGE.
        style.addImage(IMAGE, MoroniBitmap.create())
        // The source starts empty; pushFeatures fills it.
        style.addSource(GeoJsonSource(SOURCE, FeatureCollection.fromFeatures(emptyArray<Feature>())))

        // Small tan dot.
        style.addLayer(CircleLayer(DOTS, SOURCE).withProperties(
            PropertyFactory.circleRadius(zoomNumber { it.dotRadiusPx.toFloat() }),
            PropertyFactory.circleColor("#C4A35A"),
            PropertyFactory.circleOpacity(zoomNumber { it.dotOpacity.toFloat() }),
            PropertyFactory.circleStrokeWidth(1.2f),
            PropertyFactory.circleStrokeColor("#1B3A4B"),
            PropertyFactory.circleStrokeOpacity(zoomNumber { it.dotOpacity.toFloat() })
        ))
        // Moroni icon, sized and faded by zoom.
        style.addLayer(SymbolLayer(MORONI, SOURCE).withProperties(
            PropertyFactory.iconImage(IMAGE),
            PropertyFactory.iconSize(zoomNumber { (it.moroniSizePx / MoroniBitmap.SIZE).toFloat() }),
            PropertyFactory.iconOpacity(zoomNumber { it.moroniOpacity.toFloat() }),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.iconIgnorePlacement(true)
        ))
        // Near-invisible target for taps.
        style.addLayer(CircleLayer(HIT, SOURCE).withProperties(
            PropertyFactory.circleRadius(zoomNumber { IconScale.hitRadiusPx(it).toFloat() }),
            PropertyFactory.circleColor("#000000"),
            PropertyFactory.circleOpacity(0.01f)
        ))
    }

    /** One zoom-interpolated property drawn from the icon ladder's anchor stops. */
    private fun zoomNumber(pick: (IconFrame) -> Float): Expression =
        Expression.interpolate(
            Expression.linear(), Expression.zoom(),
            *IconScale.stops.map { (zoom, frame) -> Expression.stop(zoom, pick(frame)) }.toTypedArray()
        )

    private fun pushFeatures(features: List<TempleFeature>) {
        // Nothing is lost by returning here, because loadStyle's callback pushes the current
        // temples once the layers exist.
        if (!styleReady) return
        // Returns silently if the style or the source is not yet present.
        val source = map.style?.getSourceAs<GeoJsonSource>(SOURCE) ?: return
        // Each record becomes a point, longitude first as GeoJSON expects. Its string properties
        // are the ones later read back by showTip and the click handler.
        source.setGeoJson(FeatureCollection.fromFeatures(features.map { t ->
            Feature.fromGeometry(Point.fromLngLat(t.longitude, t.latitude)).apply {
                addStringProperty("id", t.id); addStringProperty("name", t.name)
                addStringProperty("location", t.location); addStringProperty("construction", t.construction)
                addStringProperty("opening", t.opening); addStringProperty("url", t.url)
            }
        }))
    }

    // ---- Interaction ----------------------------------------------------------------

    private fun featureAt(latLng: LatLng): Feature? {
        // Returns null until the map, the style and the hit layer all exist, so early taps hit
        // nothing.
        if (!styleReady || !::map.isInitialized || map.style?.getLayer(HIT) == null) return null
        val screen = map.projection.toScreenLocation(latLng)
        // A 28-pixel padding makes a 56 × 56 pixel box around the touch point.
        val padding = 28f
        val box = RectF(screen.x - padding, screen.y - padding,
            screen.x + padding, screen.y + padding)
        // When several hit circles overlap the box, the first one returned is used.
        return map.queryRenderedFeatures(box, HIT).firstOrNull()
    }

    private fun showTip(feature: Feature) {
        // A missing property shows as an empty line rather than "null".
        val name = feature.getStringProperty("name") ?: ""
        val location = feature.getStringProperty("location") ?: ""
        val construction = feature.getStringProperty("construction") ?: ""
        val opening = feature.getStringProperty("opening") ?: ""
        binding.tip.text = "$name\n$location\nConstruction began: $construction\n$opening"
        binding.tip.visibility = View.VISIBLE
    }

    private fun hideTip() { binding.tip.visibility = View.GONE }

    // ---- Temple page and about screen -----------------------------------------------

    /** Open a church page — or nothing. Only official church URLs ever load. */
    private fun openTemple(url: String?) {
        // Any URL that ChurchUrl.isOfficial rejects does nothing here.
        if (!ChurchUrl.isOfficial(url)) return
        // Inside the page, navigation to a URL other than about:blank is blocked when
        // ChurchUrl.isOfficial rejects it. A request with no URL is allowed through.
        binding.templePage.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView, request: WebResourceRequest
            ): Boolean = request.url?.toString()?.let { it != "about:blank" && !ChurchUrl.isOfficial(it) } ?: false
        }
        binding.templePage.loadUrl(url!!)
        binding.templePage.visibility = View.VISIBLE
        binding.closeTemple.visibility = View.VISIBLE
    }

    private fun closeTemple() {
        binding.closeTemple.visibility = View.GONE
        binding.templePage.visibility = View.GONE
        // Loading about:blank clears the page, and the navigation filter always lets it through.
        binding.templePage.loadUrl("about:blank")
    }

    private fun showAbout(show: Boolean) {
        binding.aboutScrim.visibility = if (show) View.VISIBLE else View.GONE
        // Opening the about screen also dismisses any visible tip.
        if (show) hideTip()
    }

    // ---- Activity lifecycle, forwarded to the map view ------------------------------

    override fun onStart() { super.onStart(); binding.mapView.onStart() }
    override fun onResume() { super.onResume(); binding.mapView.onResume() }
    /**
     * Pause and stop reach the map view before super, the reverse of start and resume.
     */
    override fun onPause() { binding.mapView.onPause(); super.onPause() }
    override fun onStop() { binding.mapView.onStop(); super.onStop() }
    override fun onLowMemory() { super.onLowMemory(); binding.mapView.onLowMemory() }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState); binding.mapView.onSaveInstanceState(outState)
    }
    /**
     * The load job and scope are cancelled before the map view is destroyed, so a late publish
     * cannot redraw into it.
     */
    override fun onDestroy() { loadJob?.cancel(); scope.cancel(); binding.mapView.onDestroy(); super.onDestroy() }
}
