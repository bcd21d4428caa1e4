/*
 * Wraps a ModelContribution as a no-argument callable whose invocation calls dismissForNow.
 */
package evvirel.videodelay.ui

import evvirel.videodelay.application.ModelContribution

private class ModelConsentDismissForNowAction(
    private val receiver: ModelContribution,
) : () -> Unit {
    override operator fun invoke() {
        receiver.dismissForNow()
    }
}
