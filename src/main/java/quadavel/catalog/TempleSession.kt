/*
 * Calls TempleRefresh.run in rounds until CatalogGoal reports the catalog complete or
 * shouldContinue returns false, sleeping between rounds with a delay that doubles up to a limit.
 */
package quadavel.catalog

class TempleSession(private val refresh: TempleRefresh) {

    /**
     * Refreshes until the catalog is complete or [shouldContinue] turns false, sleeping between rounds
     * with a doubling backoff.
     */
    fun loadUntilPlaced(
        start: List<TempleRecord>,
        onBatch: (List<TempleRecord>) -> Unit,
        shouldContinue: () -> Boolean = { true },
        sleep: (Long) -> Unit = { Thread.sleep(it) },
    ): List<TempleRecord> {
        var catalog = start
        var backoff = 2_000L
        while (shouldContinue() && !CatalogGoal.isComplete(catalog)) {
            try {
                catalog = refresh.run(catalog, onBatch)
            } catch (e: Exception) {
                // Interruption returns the latest catalog. Other failures are ignored, and the
                // round is retried after the sleep.
                if (e is InterruptedException) return catalog
            }
            // Checking again before sleeping means a finished or cancelled load returns without
            // waiting.
            if (!shouldContinue() || CatalogGoal.isComplete(catalog)) break
            try {
                sleep(backoff)
            } catch (e: InterruptedException) {
                return catalog
            }
            // Delays run 2, 4, 8 and 16 seconds, then stay at 30 seconds, because 32 seconds
            // exceeds the cap.
            backoff = minOf(backoff * 2, 30_000L)
        }
        return catalog
    }
}
