// Stand-in for MapLibre's Android map library (native code that cannot run on the JVM): only the
// members that QuadaVel calls. See README.md.
package org.maplibre.android

import android.content.Context

/** The library's one instance, set up once per process with the application context. */
class MapLibre private constructor(val context: Context) {
    companion object {
        private var instance: MapLibre? = null

        @Synchronized
        fun getInstance(context: Context): MapLibre =
            instance ?: MapLibre(context.applicationContext).also { instance = it }
    }
}
