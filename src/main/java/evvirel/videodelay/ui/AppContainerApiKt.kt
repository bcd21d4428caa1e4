package evvirel.videodelay.ui

import evvirel.videodelay.domain.PairingPayload
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A [AppContainerApi.pairingLink] that never announces one. */
internal val noPairingLink: StateFlow<PairingPayload?> = MutableStateFlow(null)
