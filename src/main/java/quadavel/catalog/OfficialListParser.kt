package quadavel.catalog

import java.time.LocalDate
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

/** Parses the temple rows of the official public temple list. */
object OfficialListParser {
    const val ORIGIN = "https://www.churchofjesuschrist.org"

    fun parse(html: String?, today: LocalDate): List<OfficialTemple> {
        // Null or whitespace-only input yields an empty list without parsing.
        if (html.isNullOrBlank()) return emptyList()
        val doc = Jsoup.parse(html)
        val out = ArrayList<OfficialTemple>()
        val seen = HashSet<String>()

        // Row anchors are matched by an href CONTAINING "/temples/details/"; the slug comes from
        // the href path between /details/ and ? or # (not from the anchor label). Duplicate ids
        // are kept only once.
        for (anchor in doc.select("a[href*=/temples/details/]")) {
            val temple = readRow(anchor, today) ?: continue
            // Only the first row for an id is kept, in document order.
            if (seen.add(temple.id)) out.add(temple)
        }
        return out
    }

    private fun readRow(anchor: Element, today: LocalDate): OfficialTemple? {
        // The href selector also matches other links, so the class fragment picks out real list
        // rows.
        if (!anchor.className().contains("DataList_templeName")) return null
        // Recover the slug from the href path between /details/ and ? or #, not from the label.
        val href = anchor.attr("href").trim()
        // Capture stops at a quote, ? or #. For example, "/temples/details/x-temple/?a=1" gives
        // "x-temple" after the slash trim.
        val slugPath = Regex("/temples/details/([^\"?#]+)", RegexOption.IGNORE_CASE)
            .find(href)?.groupValues?.get(1)?.trim()?.trim('/') ?: return null
        val id = Slug.normalize(slugPath)
        // Normalizing can leave nothing usable, so such rows are dropped.
        if (id.isEmpty()) return null
        // Rebuild the public URL (with ?lang=eng) and require it to be an official temple-detail URL.
        val officialUrl = "$ORIGIN/temples/details/$slugPath?lang=eng"
        if (!ChurchUrl.isOfficial(officialUrl)) return null

        // The row must be name, location and dedicated as consecutive siblings, otherwise it is
        // skipped.
        val location = anchor.nextElementSibling() ?: return null
        if (!location.className().contains("DataList_templeLocation")) return null
        val dedicated = location.nextElementSibling() ?: return null
        if (!dedicated.className().contains("DataList_dedicated")) return null

        val status = StatusGroups.classify(dedicated.text(), today)
        return OfficialTemple(
            id,
            anchor.text().trim(),
            location.text().trim(),
            officialUrl,
            status.group,
            status.date,
            status.isFuture,
        )
    }
}
