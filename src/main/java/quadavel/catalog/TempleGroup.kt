/*
 * Lists the four stages a temple record can be in.
 */
package quadavel.catalog

enum class TempleGroup {
    InOperation,
    BeingRenovated,
    UnderConstruction,
    Announced,
}
