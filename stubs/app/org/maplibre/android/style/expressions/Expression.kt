// Stand-in for MapLibre's Android map library (native code that cannot run on the JVM): only the
// members that QuadaVel calls. See README.md.
package org.maplibre.android.style.expressions

/** A style expression: an operator and its arguments, kept for the renderer to evaluate. */
open class Expression(val operator: String, vararg val arguments: Any) {
    /**
     * Keeps each operator and its arguments as given, with stops as Stop objects.
     */
    class Stop(val input: Any, val output: Any)
    class Interpolator(operator: String) : Expression(operator)

    companion object {
        fun interpolate(interpolation: Interpolator, number: Expression, vararg stops: Stop) =
            Expression("interpolate", interpolation, number, *stops)
        fun linear() = Interpolator("linear")
        fun zoom() = Expression("zoom")
        fun stop(input: Any, output: Any) = Stop(input, output)
    }
}
