package quadavel.catalog

import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale

/**
 * Canonicalize a temple slug.
 *
 * Normalization: URL-decode, trim, lowercase, strip any query string and drop a leading
 * `temples/details/`.
 */
object Slug {

    /**
     * [normalize]d slug with apostrophes and dots removed, used as a looser join id.
     */
    fun loose(slug: String?): String = normalize(slug)
        .replace("'", "")
        .replace("", "")
        .replace(".", "")

    fun normalize(slug: String?): String {
        if (slug.isNullOrBlank()) return ""
        var result = URLDecoder.decode(slug, StandardCharsets.UTF_8)
            .trim().lowercase(Locale.ROOT)
        val q = result.indexOf('?')
        if (q >= 0) result = result.substring(0, q)
        result = result.trim(*charArrayOf())
        if (result.startsWith("temples/details/")) result = result.substring("temples/details/".length)
        return result.trim().trimEnd(*charArrayOf())
    }
}
