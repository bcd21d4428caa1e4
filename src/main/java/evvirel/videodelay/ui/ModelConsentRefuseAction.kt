/*
 * Wraps a ModelContribution as a callable that calls refuse when invoked.
 */
package evvirel.videodelay.ui

import evvirel.videodelay.application.ModelContribution

private class ModelConsentRefuseAction(private val receiver: ModelContribution) : () -> Unit {
    override operator fun invoke() {
        receiver.refuse()
    }
}
