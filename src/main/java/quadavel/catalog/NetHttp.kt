/*
 * Fetches a URL's body as UTF-8 text over HttpURLConnection, following redirects with 40-second
 * connect and read timeouts. Responses outside 200–299 raise an error instead of returning the
 * body, and the connection is disconnected in the finally block.
 */
package quadavel.catalog

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException

/** JVM [PageSource] over `java.net.HttpURLConnection`. */
class NetHttp : PageSource {
    @Throws(IOException::class, URISyntaxException::class)
    override fun get(url: String): String {
        val connection = (URI(url).toURL().openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = true
            connectTimeout = 40_000
            readTimeout = 40_000
            setRequestProperty("User-Agent", USER_AGENT)
            setRequestProperty("Accept", "text/html,application/json;q=0.9,*/*;q=0.8")
            setRequestProperty("Accept-Language", "en")
        }
        try {
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            // The error stream can be null, so a missing stream yields an empty body rather than a
            // null dereference.
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            if (status !in 200..299) {
                // error() throws IllegalStateException, not IOException.
                error("HTTP $status for $url")
            }
            return body
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val USER_AGENT = "QuadaVel/2.0 (Example temple map; https://quadavel.example)"
    }
}
