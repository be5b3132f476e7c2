package quadavel.catalog

import java.time.LocalDate

/**
 * Classifies a construction-status cell into a [TempleGroup].
 *
 * A cell holding only a date is read against today: a past or present date means the temple
 * is in operation, a future date means it is under construction, and that future date is
 * flagged [ClassifiedStatus.isFuture].
 */
object StatusGroups {

    /**
     * Classify one construction-status cell.
     */
    fun classify(cell: String?, today: LocalDate): ClassifiedStatus {
        val status = (cell ?: "").trim().replace('\u00A0', ' ')

        if (status.equals("Renovation", ignoreCase = true) ||
            status.contains("renovat", ignoreCase = true)) {
            return ClassifiedStatus(TempleGroup.BeingRenovated, date = null, isFuture = false)
        }

        if (status.equals("Construction", ignoreCase = true) ||
            status.contains("construct", ignoreCase = true) ||
            status.equals("Opening Soon", ignoreCase = true) ||
            status.contains("opening soon", ignoreCase = true) ||
            status.contains("groundbreak", ignoreCase = true)) {
            return ClassifiedStatus(TempleGroup.UnderConstruction, date = null, isFuture = false)
        }

        if (status.equals("Announced", ignoreCase = true)) {
            return ClassifiedStatus(TempleGroup.Announced, date = null, isFuture = false)
        }

        val date = ChurchDate.tryParse(status)
        if (date != null) {
            return if (date > today)
                ClassifiedStatus(TempleGroup.UnderConstruction, date = date, isFuture = true)
            else
                ClassifiedStatus(TempleGroup.InOperation, date = date, isFuture = false)
        }

        return ClassifiedStatus(TempleGroup.Announced, date = null, isFuture = false)
    }

    /** Group counts. */
    fun count(temples: Iterable<TempleRecord>): TempleCounts =
        temples.fold(TempleCounts(0, 0, 0, 0)) { counts, record ->
            when (record.group) {
                TempleGroup.InOperation -> counts.copy(inOperation = counts.inOperation + 1)
                TempleGroup.BeingRenovated -> counts.copy(beingRenovated = counts.beingRenovated + 1)
                TempleGroup.UnderConstruction -> counts.copy(underConstruction = counts.underConstruction + 1)
                TempleGroup.Announced -> counts.copy(announced = counts.announced + 1)
            }
        }
}
