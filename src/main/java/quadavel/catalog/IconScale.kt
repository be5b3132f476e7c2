package quadavel.catalog

/** The marker scale schedule. */
object IconScale {
    // Zoom stops; frames between two stops are linearly interpolated.
    val stops: List<Pair<Double, IconFrame>> = listOf(
        0.0 to IconFrame(6.0, 1.0, 0.0, 0.0),
        4.0 to IconFrame(9.0, 1.0, 0.0, 0.0),
        7.0 to IconFrame(13.0, 1.0, 48.0, 0.0),
        8.5 to IconFrame(13.0, 0.0, 56.0, 1.0),
        12.0 to IconFrame(0.0, 0.0, 68.0, 1.0),
        16.0 to IconFrame(0.0, 0.0, 80.0, 1.0),
    )

    /**
     * Stops must stay sorted by ascending zoom. For example, zoom 5.5 sits halfway between 4 and
     * 7, giving dot radius 11 and moroni 24.
     */
    fun forZoom(zoom: Double): IconFrame {
        if (zoom <= stops.first().first) return stops.first().second
        if (zoom >= stops.last().first) return stops.last().second
        for (i in 1 until stops.size) {
            val (z1, f1) = stops[i]
            if (!(zoom > z1)) {
                val (z0, f0) = stops[i - 1]
                // Two stops at the same zoom would divide by zero, so t falls back to 0.
                val t = if (z1 - z0 != 0.0) (zoom - z0) / (z1 - z0) else 0.0
                return IconFrame(
                    lerp(f0.dotRadiusPx, f1.dotRadiusPx, t),
                    lerp(f0.dotOpacity, f1.dotOpacity, t),
                    lerp(f0.moroniSizePx, f1.moroniSizePx, t),
                    lerp(f0.moroniOpacity, f1.moroniOpacity, t),
                )
            }
        }
        return stops.last().second
    }

    private fun lerp(a: Double, b: Double, t: Double) = a + (b - a) * t

    /**
     * The tap radius for a frame: the radius of whichever of the dot or the moroni
     * billboard is showing, floored at 18. Lets a tiny point dot or a distant moroni
     * still be grabbed for a detail popup.
     */
    fun hitRadiusPx(frame: IconFrame): Double {
        // On a tie the visible moroni wins. At zoom 8.5 this gives 56 * 0.5 = 28.
        val visual = if (frame.moroniOpacity >= frame.dotOpacity && frame.moroniOpacity > 0) {
            frame.moroniSizePx * 0.5
        } else {
            frame.dotRadiusPx
        }
        // Small dots, such as 6px at zoom 0, are raised to 18.
        return if (visual > 18.0) visual else 18.0
    }
}
