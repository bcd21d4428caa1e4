package evvirel.videodelay.domain

import java.time.Instant
import java.time.ZoneId
import kotlin.math.floor
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** The identity of a kept take. */
@OptIn(ExperimentalUuidApi::class)
@JvmInline
value class TakeID(val uuid: Uuid)

/** How a kept take came to be. */
enum class TakeOrigin {
    recorded,
    automatic,
    photos;

    val isRecorded: Boolean
        get() = this == recorded

    val isAutomatic: Boolean
        get() = this == automatic

    val isPhotos: Boolean
        get() = this == photos
}

/** A take kept in the gallery. */
data class KeptTake(
    val id: TakeID,
    /** The video file. */
    val url: String,
    /** Epoch seconds. */
    val recordedAt: Double,
    val origin: TakeOrigin,
    val seconds: Double = 0.0,
    val bytes: Long = 0L,
)

/** Calendar days in a time zone. */
class DayCalendar(private val zone: ZoneId = ZoneId.systemDefault()) {
    /** The start of the day holding [instant], both in epoch seconds. */
    fun startOfDay(instant: Double): Double {
        // floor, not truncation, so a fractional instant before the epoch falls in the earlier
        // second: -0.5 becomes -1, not 0.
        val date = Instant.ofEpochSecond(floor(instant).toLong()).atZone(zone).toLocalDate()
        // atStartOfDay follows the zone's rules, so on a day whose midnight a clock change skips,
        // the result is the first valid time after it.
        return date.atStartOfDay(zone).toEpochSecond().toDouble()
    }
}
