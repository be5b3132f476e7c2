// Replacement for the four web services that QuadaVel fetches and that can't be reached here: the
// official temple list page, the temple database API, Nominatim and Photon. One HTTPS server on
// 127.0.0.1:443 answers for all four by the Host header; the JVM's hosts file points their names at
// this machine and its trust store holds the key that the build makes (pom.xml). Every answer is
// computed from the request and web-data.json beside this file. See README.md.
package stubs.web

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves every request from one handler that counts it per Host name, without port, and picks the
 * answer by host plus path; any other pair gets 404 "not found". The method and all query
 * parameters but q, limit and page are ignored. The geocoders, unlike the real ones, do no text
 * search: they return the places in web-data.json whose name occurs in q, ignoring case. The
 * temple API pages only temples that have a site: limit 2 on page 2 gives the third and fourth,
 * and hasMore holds while page times limit is below their count.
 */
object TempleWebServer {
    private val data = JSONObject(File("stubs/web/web-data.json").readText())
    private val temples = data.getJSONArray("temples").let { all -> List(all.length()) { all.getJSONObject(it) } }
    private val hits = ConcurrentHashMap<String, AtomicInteger>()
    private var server: HttpsServer? = null

    /** How many requests a host has had. */
    fun hits(host: String): Int = hits[host]?.get() ?: 0

    @Synchronized
    fun start() {
        if (server != null) return
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { keys.load(it, password) }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        val tls = SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            createContext("/") { answer(it) }
            start()
        }
    }

    @Synchronized
    fun stop() { server?.stop(0); server = null }

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        hits.computeIfAbsent(host) { AtomicInteger() }.incrementAndGet()
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
        val body = when ("$host${exchange.requestURI.path}") {
            "www.churchofjesuschrist.org/temples/list" -> officialList()
            "www.templedb.org/api/temples" -> templeDb(query["limit"]?.toIntOrNull() ?: 100, query["page"]?.toIntOrNull() ?: 1)
            "nominatim.openstreetmap.org/search" -> JSONArray(places("nominatim", query).map { (name, at) ->
                JSONObject().put("display_name", name).put("lat", at.getDouble(0).toString()).put("lon", at.getDouble(1).toString())
            }).toString()
            "photon.komoot.io/api/" -> JSONObject().put("type", "FeatureCollection").put("features", JSONArray(places("photon", query).map { (name, at) ->
                JSONObject().put("type", "Feature").put("properties", JSONObject().put("name", name))
                    .put("geometry", JSONObject().put("type", "Point").put("coordinates", JSONArray().put(at.getDouble(1)).put(at.getDouble(0))))
            })).toString()
            else -> null
        }
        val bytes = (body ?: "not found").toByteArray()
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The list page: a row per temple, its name linking to its details, then its location and status. */
    private fun officialList(): String = temples.joinToString("\n", "<html><body><div class=\"DataList_list\">\n", "\n</div></body></html>") {
        "<div class=\"DataList_row\"><a class=\"DataList_templeName__a1\" href=\"/temples/details/${it.getString("slug")}?lang=eng\">" +
            "${it.getString("name")}</a><span class=\"DataList_templeLocation__b2\">${it.getString("location")}</span>" +
            "<span class=\"DataList_dedicated__c3\">${it.getString("status")}</span></div>"
    }

    /** One page of the temples that have a site, with their timeline. */
    private fun templeDb(limit: Int, page: Int): String {
        val sited = temples.filter { it.has("site") }
        val rows = sited.drop((page - 1).coerceAtLeast(0) * limit).take(limit).map { temple ->
            val site = temple.getJSONArray("site")
            val timeline = temple.getJSONArray("timeline")
            JSONObject().put("id", temple.getString("slug")).put("name", temple.getString("name"))
                .put("location", JSONObject().put("latitude", site.getDouble(0)).put("longitude", site.getDouble(1)))
                .put("timeline", JSONArray(List(timeline.length()) {
                    JSONObject().put("milestone", timeline.getJSONArray(it).getString(0)).put("date", timeline.getJSONArray(it).getString(1))
                }))
        }
        return JSONObject().put("temples", JSONArray(rows))
            .put("pagination", JSONObject().put("page", page).put("hasMore", page * limit < sited.size)).toString()
    }

    /** A service's places that the query names, at most `limit` of them. */
    private fun places(service: String, query: Map<String, String>): List<Pair<String, JSONArray>> {
        val known = data.getJSONObject(service)
        val q = query["q"].orEmpty().lowercase()
        return known.keys().asSequence().filter { q.contains(it.lowercase()) }
            .take(query["limit"]?.toIntOrNull() ?: 10).map { it to known.getJSONArray(it) }.toList()
    }
}
