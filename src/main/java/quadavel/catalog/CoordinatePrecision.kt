package quadavel.catalog

/** How exact a temple's coordinate is. */
enum class CoordinatePrecision {
    /** No usable coordinate. */
    None,

    /**
     * Declared after None, so it compares greater under the enum's natural ordering.
     */
    Place,

    Site,
}
