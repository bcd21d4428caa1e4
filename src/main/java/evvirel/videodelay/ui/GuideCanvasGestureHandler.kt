package evvirel.videodelay.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.NormalizedPoint

import kotlin.uuid.Uuid

/**
 * Pointer handling for the guide canvas: draws a new guide as a draft, moves a whole guide or one of
 * its ends, and turns a plain tap into a selection (or an empty tap).
 */
internal class GuideCanvasGestureHandler(
    private val editor: GuideEditor,
    private val touchSlop: Float,
    private val hitSlop: Float,
    private val draftDelegate: MutableState<Guide?>,
    private val chosenDelegate: State<Uuid?>,
    private val rectDelegate: State<Rect>,
    private val emptyTapDelegate: State<() -> Unit>,
    private val chooseDelegate: State<(Uuid?) -> Unit>,
) : PointerInputEventHandler {
    var draft: Guide?
        get()
        {
            return draftDelegate.value
        }
        set(value: Guide?)
        {
            draftDelegate.value = value
        }

    val chosen: Uuid?
        get()
        {
            return chosenDelegate.value
        }

    val rect: Rect
        get()
        {
            return rectDelegate.value
        }

    val emptyTap: () -> Unit
        get()
        {
            return emptyTapDelegate.value
        }

    val choose: (Uuid?) -> Unit
        get()
        {
            return chooseDelegate.value
        }

    override suspend fun PointerInputScope.invoke()
    {
        // When the gesture scope ends, normally or not, any pending move is dropped and the draft cleared.
        val moving = DragCommit(editor.commitMove)
        try {
            awaitEachGesture {
                val down = awaitFirstDown(requireUnconsumed = false)
                val start = down.position
                var drag: GuideDrag? = null
                var multiTouch = false
                var current = start
                while (true) {
                    val event = awaitPointerEvent()
                    // A second finger mutes this drag: no draft, commit or tap fires for it.
                    if (event.changes.count { it.pressed } > 1) {
                        multiTouch = true
                        draft = null
                    }
                    val change = event.changes.firstOrNull { it.id == down.id }
                    if (change == null || !change.pressed) break
                    current = change.position
                    // Until the pointer passes touch slop the gesture stays a possible tap, and
                    // once a second finger lands it is muted for good; in both cases no event is
                    // consumed.
                    if (multiTouch || (drag == null && (current - start).getDistance() < touchSlop)) continue

                    change.consume()
                    // The drag kind is fixed once, from the press point rather than the current
                    // one, so a drag that started on a guide end keeps moving that end even after
                    // it crosses other guides.
                    val active = drag ?: run {
                        val selected = selectedGuide(chosen, editor)
                        GuideGeometry.begin(start, selected, rect, hitSlop).also {
                            drag = it
                            // Only moves open a pending commit; drawing goes through the draft and
                            // editor.add instead.
                            if (it !is GuideDrag.drawing) moving.start()
                        }
                    }
                    when (active) {
                        // Draft only; the editor is untouched until lift.
                        is GuideDrag.drawing -> if (editor.canAdd()) {
                            draft = Guide(
                                a = GuideGeometry.normalized(active.from, rect),
                                b = GuideGeometry.normalized(current, rect),
                                colorIndex = editor.nextColorIndex(),
                            ).snappedToAxes()
                        }
                        is GuideDrag.movingWhole -> {
                            // Clamped to 1 so an empty rect can't divide by zero. With width 200
                            // and a 50 px drag right, dx is 0.25 and both ends move by 0.25.
                            val w = maxOf(rect.width, 1f)
                            val h = maxOf(rect.height, 1f)
                            // Δ as fractions of the rect.
                            val dx = (current.x - active.grabbedAt.x) / w
                            val dy = (current.y - active.grabbedAt.y) / h
                            // Offsets are applied to the ends saved at grab time, not to the live
                            // guide, so repeated events don't add up drift.
                            editor.move(
                                active.id,
                                NormalizedPoint(active.originalA.x + dx, active.originalA.y + dy),
                                NormalizedPoint(active.originalB.x + dx, active.originalB.y + dy),
                            )
                        }
                        is GuideDrag.movingEnd -> {
                            // The guide may have been removed mid-drag; then this event is
                            // skipped, and the drag keeps running.
                            val kept = editor.guides().guides.firstOrNull { it.id == active.id } ?: continue
                            val moved = GuideGeometry.normalized(current, rect)
                            editor.move(
                                active.id,
                                if (active.isSecondEnd) kept.a else moved,
                                if (active.isSecondEnd) moved else kept.b,
                            )
                        }
                    }
                }
                // The loop ends when the first finger lifts or drops out of the event, not when
                // every pointer is gone.
                when (val ended = drag) {
                    // Lifting after a second finger landed adds nothing.
                    is GuideDrag.drawing -> {
                        draft?.takeIf { !multiTouch }?.let { editor.add(it) }
                        draft = null
                    }
                    // A move commits once, on lift.
                    is GuideDrag.movingWhole, is GuideDrag.movingEnd -> moving.finish()
                    // A tap without a drag selects the nearest guide; on empty space with nothing
                    // selected it also reports the empty tap. Nothing fires after a second finger landed.
                    null -> if (!multiTouch) {
                        val tapped = GuideGeometry.nearest(current, editor.guides(), rect, hitSlop)
                        // The empty-tap callback fires only when there was no selection;
                        // choose(null) still runs to clear or keep the selection empty.
                        if (tapped == null && chosen == null) emptyTap()
                        choose(tapped)
                    }
                }
            }
        } finally {
            // This runs on cancellation too, so a gesture cut short never leaves a half-done move
            // or a stale draft on screen.
            moving.abandon()
            draft = null
        }
    }
}
