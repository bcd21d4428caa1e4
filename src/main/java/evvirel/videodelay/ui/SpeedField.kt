package evvirel.videodelay.ui

/** Input fields of the speed panel. */
enum class SpeedField {
    /**
     * Distance input field.
     */
    distance,
    pointAhead,
    phoneToArcher,
    phoneToTarget,
    temperature,
}
