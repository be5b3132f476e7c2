/*
 * Application subclass that initialises the MapLibre singleton once per process, at startup.
 */
package com.dalnemex.quadavel

import android.app.Application
import org.maplibre.android.MapLibre

class QuadaVelApp : Application() {
    override fun onCreate() { super.onCreate(); MapLibre.getInstance(this) }
}
