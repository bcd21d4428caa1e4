package evvirel.videodelay.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.ui.localization.Localizer
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * The review screen's pure decisions: how a picture is fit, how a docked
 * picture is sized, which rates exist, and what the origin readout reads.
 */
object ReviewRules {
    /** Space below the picture for the replay console. */
    val DOCK_HEIGHT: Dp = 160.dp

    /** What the timeline gains docked into the extended zone. */
    val EXTENDED_TIMELINE_HEIGHT: Dp = 72.dp

    /** The dock's maximum width. */
    val DOCK_MAX_WIDTH: Dp = 960.dp

    /**
     * The picture fit into `box`, keeping its aspect and centred. The whole
     * box if there is no picture or the box is empty.
     */
    fun fit(
        width: Int,
        height: Int,
        box: Size,
    ): Rect {
        // Guards against dividing by a zero or negative dimension below.
        if (width <= 0 || height <= 0 || box.width <= 0f || box.height <= 0f) {
            return Rect(0f, 0f, box.width, box.height)
        }

        // The smaller ratio makes the picture fit both ways; e.g. 1920x1080 in a 960x960 box
        // scales by 0.5 to 960x540, top 210.
        val scale = min(box.width / width, box.height / height)
        val w = width * scale
        val h = height * scale

        return Rect(
            left = (box.width - w) / 2,
            top = (box.height - h) / 2,
            right = (box.width - w) / 2 + w,
            bottom = (box.height - h) / 2 + h,
        )
    }

    /**
     * The picture fit above a band of `dock` reserved at the bottom of `box`,
     * centred vertically in the space left above the band. Falls back to the
     * plain fit when there is no picture or no room above the band.
     */
    fun dockedFit(
        width: Int,
        height: Int,
        box: Size,
        dock: Float,
    ): Rect {
        // A dock taller than the box leaves zero height, which falls back to the whole-box fit.
        val above = Size(box.width, max(0f, box.height - dock))
        val picture = fit(width, height, above)

        if (width <= 0 || height <= 0 || above.height <= 0f) {
            return picture
        }

        // Centres the picture in box height minus dock; e.g. box 1000, dock 160, picture 540 gives
        // top 150.
        val top = max(0f, (box.height - (picture.bottom - picture.top) - dock) / 2)

        // Keep x and the height; only the top moves.
        return Rect(picture.left, top, picture.right, top + (picture.bottom - picture.top))
    }

    /** The selectable rates, slow to fast. */
    val speeds: List<Double> = listOf(0.1, 0.25, 0.5, 1.0)

    /** The next rate up, wrapping past the fastest. */
    fun nextSpeed(rate: Double): Double {
        // Tolerance match, so a rate computed slightly off still finds its slot.
        val at = speeds.indexOfFirst { abs(it - rate) < 1e-9 }

        // An unknown rate restarts at the slowest; past 1.0 wraps to 0.1.
        return speeds[((if (at < 0) 0 else at + 1)) % speeds.size]
    }

    /** `1x`, `0.5x` — the label the speed button reads. */
    fun speedLabel(rate: Double): String =
        "${if (rate == floor(rate)) rate.toLong().toString() else rate.toString()}x"

    /**
     * Where the open video came from, when the gallery can say.
     */
    fun origin(
        subject: ReviewSubject,
        container: AppContainerApi,
        strings: Localizer,
    ): String? =
        when (val source = subject.source) {
            // An unsaved take has no origin to show.
            ReviewSource.unsaved -> null
            is ReviewSource.photos -> strings["GALLERY.fromPhotos"]

            is ReviewSource.gallery -> container.gallery.take(source.take)?.let { take ->
                if (take.origin.isPhotos) {
                    // A gallery take imported from photos reads the same as a photos source.
                    strings["GALLERY.fromPhotos"]
                } else {
                    // A missing take yields null, hiding the readout.
                    strings.format(L.Gallery.takeOf(""), GalleryRules.dateAndTime(take.recordedAt, strings.locale))
                }
            }
        }
}
