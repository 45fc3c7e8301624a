/*
 * A no-argument callback whose invocation does nothing.
 */
package net.ralnovio.viefit.activities

internal object StepsApiCallback : () -> Unit {
    override fun invoke() {
    }
}
