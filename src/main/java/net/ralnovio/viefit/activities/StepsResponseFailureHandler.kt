/*
 * A no-argument handler whose invocation has no effect.
 */
package net.ralnovio.viefit.activities

internal object StepsResponseFailureHandler : () -> Unit {
    override fun invoke() {

    }
}
