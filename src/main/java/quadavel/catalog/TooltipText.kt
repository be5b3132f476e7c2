package quadavel.catalog

object TooltipText {
    /** When construction began. */
    fun constructionBegan(temple: TempleRecord): String =
        temple.groundbreaking?.let { ChurchDate.format(it) } ?: "Not announced"

    /** When the temple opened, or when a temple under construction is scheduled to open. */
    fun opening(temple: TempleRecord): String =
        when {
            // A scheduled date shows only for UnderConstruction. Without one, or for Announced,
            // the text falls to "Not yet opened".
            temple.group == TempleGroup.UnderConstruction && temple.scheduledOpen != null ->
                "Opens ${ChurchDate.format(temple.scheduledOpen)}"
            temple.group == TempleGroup.InOperation || temple.group == TempleGroup.BeingRenovated ->
                temple.dedicated?.let { "Opened ${ChurchDate.format(it)}" } ?: "Not announced"
            else -> "Not yet opened"
        }
}
