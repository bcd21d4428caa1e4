package evvirel.videodelay.domain

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sign

/** A point on a clip's or timeline's clock, in ticks ([TickSpan.PER_SECOND] a second). */
@JvmInline
value class Ticks(val value: Long) : Comparable<Ticks> {
    operator fun minus(other: Ticks): TickSpan = TickSpan(value - other.value)

    operator fun plus(span: TickSpan): Ticks = Ticks(value + span.ticks)

    override fun compareTo(other: Ticks): Int = value.compareTo(other.value)
}

/** A duration in ticks. */
@JvmInline
value class TickSpan(val ticks: Long) : Comparable<TickSpan> {
    /** The duration in seconds. */
    val seconds: Double
        get() = ticks.toDouble() / PER_SECOND

    /** The raw tick count. */
    fun toLong(): Long = ticks

    /** The raw tick count as a Double. */
    fun toDouble(): Double = ticks.toDouble()

    override fun compareTo(other: TickSpan): Int = ticks.compareTo(other.ticks)

    companion object {
        /** Ticks in a second: the clock counts microseconds. */
        const val PER_SECOND: Long = 1_000_000L

        /** [value] seconds, to the nearest tick. */
        fun seconds(value: Double): TickSpan = TickSpan(swiftRounded(value * PER_SECOND).toLong())

        fun seconds(value: Long): TickSpan = TickSpan(value * PER_SECOND)
    }
}

/**
 * Rounds to the nearest integral value, ties away from zero (2.5 → 3, −2.5 → −3), as Swift's
 * `rounded()` does; NaN and infinities come back unchanged.
 */
@JvmName("swiftRoundedOf")
fun swiftRounded(value: Double): Double {
    if (value.isNaN() || value.isInfinite()) return value
    val magnitude = abs(value)
    val whole = floor(magnitude)
    return sign(value) * (if (magnitude - whole >= 0.5) whole + 1 else whole)
}

fun Double.swiftRounded(): Double = swiftRounded(this)

fun Float.swiftRounded(): Double = swiftRounded(toDouble())
