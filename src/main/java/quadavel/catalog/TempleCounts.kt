/*
 * Per-group temple tallies filled by StatusGroups.count; total recomputes the four-group sum on
 * each read.
 */
package quadavel.catalog

/** Temple counts per group. */
data class TempleCounts(
    val inOperation: Int,
    val beingRenovated: Int,
    val underConstruction: Int,
    val announced: Int,
) {
    val total: Int get() = inOperation + beingRenovated + underConstruction + announced
}
