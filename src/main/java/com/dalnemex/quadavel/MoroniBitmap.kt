/*
 * Paints a fixed gold figure into a new square ARGB bitmap. The canvas is scaled once, so every
 * later coordinate is in grid units, and the shapes are drawn in order with two shared fill
 * paints. Later shapes cover earlier ones where they overlap.
 */
package com.dalnemex.quadavel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.DisplayMetrics
import androidx.core.graphics.PathParser

/** Draws the angel Moroni figure on a 64-unit grid scaled to the requested bitmap size. */
object MoroniBitmap {
    const val SIZE = 512
    fun create(size: Int = SIZE): Bitmap {
        // DENSITY_DEFAULT marks the bitmap as 160 dpi, so it keeps its pixel size when drawn
        // without density scaling.
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { density = DisplayMetrics.DENSITY_DEFAULT }
        // One grid unit maps to size/64 pixels; at the default 512 that is 8 pixels per unit.
        val c = Canvas(bmp); val s = size / 64f; c.scale(s, s)
        val gold = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#C4A35A"); style = Paint.Style.FILL }
        val wing = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E4C98A"); style = Paint.Style.FILL }
        c.drawCircle(32f, 10f, 5f, gold)
        c.drawPath(path("M32 16c-4.2 0-7 3.2-7 7.2l-2.6 15.2c-.8 5.4-3.6 12.2-6.4 16.6h32c-2.8-4.4-5.6-11.2-6.4-16.6L39 23.2c0-4-2.8-7.2-7-7.2z"), gold)
        c.drawPath(path("M36 24.5 52 14l2.2 3.2-15.6 11z"), gold)
        // save/restore confines the vertical squash to this circle, giving an ellipse 16 units
        // wide and 6 tall centred at (32, 59).
        c.save(); c.translate(32f, 59f); c.scale(1f, .375f); c.drawCircle(0f, 0f, 8f, gold); c.restore()
        // Drawn last, so it sits on top of any gold shape it overlaps.
        c.drawPath(path("M50.2 11.2 61 9.2l1.2 5.6-10.2 2.2z"), wing)
        return bmp
    }
    private fun path(data: String): Path = PathParser.createPathFromPathData(data)
}
