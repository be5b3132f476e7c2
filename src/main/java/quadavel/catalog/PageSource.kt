package quadavel.catalog

import java.io.IOException
import java.net.URISyntaxException

/**
 * Fetch-a-URL boundary. An interface so parsers can be tested against in-memory
 * fixture pages.
 */
interface PageSource {
    /** Body of the page at [url]. */
    @Throws(IOException::class, URISyntaxException::class)
    fun get(url: String): String
}
