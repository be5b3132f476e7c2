package quadavel.catalog

/** The computed dot/moroni state at one zoom. */
data class IconFrame(
    val dotRadiusPx: Double,
    val dotOpacity: Double,
    val moroniSizePx: Double,
    val moroniOpacity: Double,
)
