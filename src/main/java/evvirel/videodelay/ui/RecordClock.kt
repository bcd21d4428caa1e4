package evvirel.videodelay.ui

import java.util.Locale

/** The elapsed stopwatch shown while recording. */
internal object RecordClock {
    /** `m:ss` from `startedAtMillis` to `nowMillis` — never negative, minutes unpadded. */
    fun text(
        startedAtMillis: Long,
        nowMillis: Long,
    ): String {
        // Integer division truncates partial seconds, e.g. 61 999 ms gives 61 s, shown 1:01; a
        // clock behind the start shows 0:00.
        val total = ((nowMillis - startedAtMillis) / 1_000).coerceAtLeast(0)

        // ROOT locale keeps the digits ASCII whatever the device language.
        return String.format(Locale.ROOT, "%d:%02d", total / 60, total % 60)
    }
}
