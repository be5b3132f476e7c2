/*
 * Treats a URL as official only if it parses, uses https, and its host, in ASCII form, is
 * churchofjesuschrist.org or a subdomain of it.
 */
package quadavel.catalog

import java.net.IDN
import java.net.URI

object ChurchUrl {
    fun isOfficial(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val uri = try { URI(url) } catch (_: Exception) { return false }
        if (!uri.scheme.equals("https", ignoreCase = true)) return false
        val host = uri.host ?: return false
        val normalized = try { IDN.toASCII(host) } catch (_: Exception) { return false }
        // The leading dot keeps hosts like xchurchofjesuschrist.org from matching the suffix
        // check.
        return normalized.equals("churchofjesuschrist.org", ignoreCase = true) ||
            normalized.endsWith(".churchofjesuschrist.org", ignoreCase = true)
    }
}
