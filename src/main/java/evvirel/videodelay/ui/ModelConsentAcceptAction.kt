/*
 * Wraps a ModelContribution as a callable that calls accept when invoked.
 */
package evvirel.videodelay.ui

import evvirel.videodelay.application.ModelContribution

private class ModelConsentAcceptAction(private val receiver: ModelContribution) : () -> Unit {
    override operator fun invoke() {
        receiver.accept()
    }
}
