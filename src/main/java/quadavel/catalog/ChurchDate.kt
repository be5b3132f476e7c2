/*
 * Parses single English dates written in several month-name styles, and formats dates back in the
 * "MMMM d, yyyy" style.
 */
package quadavel.catalog

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

object ChurchDate {
    private val english = Locale.US
    private val formats = listOf(
        "MMMM d, yyyy", "MMMM dd, yyyy", "MMM d, yyyy", "MMM dd, yyyy", "d MMMM yyyy", "dd MMMM yyyy"
    ).map { DateTimeFormatter.ofPattern(it, english) }
    private val year = Regex("\\b\\d{4}\\b")

    fun tryParse(text: String?): LocalDate? {
        if (text.isNullOrBlank()) return null
        val cleaned = text.trim().replace('\u00A0', ' ')
        // En dash, em dash or " to " marks a date range, which is rejected rather than reduced to
        // one end.
        if ('\u2013' in cleaned || '\u2014' in cleaned || cleaned.contains(" to ", ignoreCase = true)) return null
        // The first pattern that parses wins: "March 3, 2024" matches the first one, and "3 March
        // 2024" matches "d MMMM yyyy".
        formats.forEach { format ->
            try { return LocalDate.parse(cleaned, format) } catch (_: DateTimeParseException) {}
        }
        if (year.containsMatchIn(cleaned)) return null
        return null
    }

    fun format(date: LocalDate): String = date.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", english))
}
