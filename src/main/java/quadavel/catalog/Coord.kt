package quadavel.catalog

object Coord {
    /** A real coordinate: inside the legal range and not the (0,0) null-island fallback. */
    fun isValid(latitude: Double?, longitude: Double?): Boolean {
        if (latitude == null || longitude == null) return false
        // Bounds are inclusive, so exactly ±90 latitude and ±180 longitude still count as valid.
        if (latitude < -90.0 || latitude > 90.0) return false
        if (longitude < -180.0 || longitude > 180.0) return false
        if (latitude == 0.0 && longitude == 0.0) return false // null-island fallback
        return true
    }
}
