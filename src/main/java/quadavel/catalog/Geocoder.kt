package quadavel.catalog

/** Forward-geocodes a human location name to a coordinate, or null if none found. */
fun interface Geocoder {
    /**
     * Declared so that Java callers must handle interruption of a blocking lookup.
     */
    @Throws(InterruptedException::class)
    fun locate(query: String): Pair<Double, Double>?
}
