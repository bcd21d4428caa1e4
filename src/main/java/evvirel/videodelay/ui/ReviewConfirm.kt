/*
 * Builds the review screen's confirmation dialog and holds the small state accessors and actions
 * the review screen calls. Each accessor is a plain read or write of a Compose State, MutableState
 * or MutableDoubleState value, so a write through a setter recomposes whatever reads that holder.
 * The actions send user intents to CaptureFacade, ClipReview and the clip player. Back handling
 * looks at guide selection first, then at saving, then at whether the clip is unsaved. Saving sets
 * the burn flag on the review before the session is told to save, and a rate change updates state
 * before the player.
 */
package evvirel.videodelay.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import evvirel.videodelay.application.CaptureFacade
import evvirel.videodelay.application.ClipReview
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.ui.localization.LocalStrings
import kotlin.math.roundToInt
import kotlin.uuid.Uuid

/**
 * The dialog does not hide itself: neither button nor a tap outside does anything but call the
 * callbacks, so the caller must clear the flag that composes it, as deleteReviewedClip does before
 * trashing. Back and taps outside go to onDismissRequest, the same callback the cancel button
 * uses.
 */
@Composable
internal fun Confirm(
    title: String,
    message: String,
    confirm: String,
    destructive: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val strings = LocalStrings.current
    val style = LocalStyle.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { ConfirmButton(onConfirm, confirm, destructive, style) },
        dismissButton = { DismissButton(onDismiss, strings) },
        title = { ConfirmTitle(title) },
        text = { ConfirmMessage(message) },
    )
}

private fun sessionStateOf(state: State<SessionState>) = state.value

private fun clipInfoOf(info: State<ClipInfo?>) = info.value

private fun failureOf(failure: State<String?>) = failure.value

private fun isPlayingOf(isPlaying: State<Boolean>) = isPlaying.value

private fun hasGuidesOf(hasGuides: State<Boolean>) = hasGuides.value

/**
 * Unlike most accessors here it is internal, so code outside this file can read and write the
 * chrome flag.
 */
internal fun showsChromeOf(showsChrome: MutableState<Boolean>) = showsChrome.value

internal fun setShowsChrome(showsChrome: MutableState<Boolean>, z: Boolean) {
    showsChrome.value = z
}

private fun showsGridOf(showsGrid: MutableState<Boolean>) = showsGrid.value

private fun setShowsGrid(showsGrid: MutableState<Boolean>, z: Boolean) {
    showsGrid.value = z
}

private fun showsGuidesOf(showsGuides: MutableState<Boolean>) = showsGuides.value

private fun setShowsGuides(showsGuides: MutableState<Boolean>, z: Boolean) {
    showsGuides.value = z
}

private fun showsSkeletonOf(showsSkeleton: MutableState<Boolean>) = showsSkeleton.value

private fun setShowsSkeleton(showsSkeleton: MutableState<Boolean>, z: Boolean) {
    showsSkeleton.value = z
}

private fun selectedGuideOf(selectedGuide: MutableState<Uuid?>) = selectedGuide.value

private fun setSelectedGuide(selectedGuide: MutableState<Uuid?>, uuid: Uuid?) {
    selectedGuide.value = uuid
}

private fun rateOf(rate: MutableDoubleState) = rate.doubleValue

private fun setRate(rate: MutableDoubleState, d: Double) {
    rate.doubleValue = d
}

private fun asksToDiscardOf(asksToDiscard: MutableState<Boolean>) = asksToDiscard.value

private fun setAsksToDiscard(asksToDiscard: MutableState<Boolean>, z: Boolean) {
    asksToDiscard.value = z
}

private fun asksToBurnOf(asksToBurn: MutableState<Boolean>) = asksToBurn.value

private fun setAsksToBurn(asksToBurn: MutableState<Boolean>, z: Boolean) {
    asksToBurn.value = z
}

private fun asksToDeleteOf(asksToDelete: MutableState<Boolean>) = asksToDelete.value

private fun setAsksToDelete(asksToDelete: MutableState<Boolean>, z: Boolean) {
    asksToDelete.value = z
}

private fun showsSpeedOf(showsSpeed: MutableState<Boolean>) = showsSpeed.value

private fun setShowsSpeed(showsSpeed: MutableState<Boolean>, z: Boolean) {
    showsSpeed.value = z
}

/**
 * Back navigation and deletion both end the review through this one call.
 */
internal fun close(session: CaptureFacade) {
    session.dismissedReview()
}

/**
 * The order matters: the burn choice is set on the review before the session is asked to save the
 * clip.
 */
internal fun save(review: ClipReview, session: CaptureFacade, burning: Boolean) {
    review.setBurnsLayers(burning)
    session.savedReviewedClip()
}

private fun layerGuidesOf(guides: State<GuideSet>) = guides.value

private fun tooLongOf(tooLong: State<Boolean>) = tooLong.value

private fun progressOf(progress: State<Double?>) = progress.value

private fun nothingOf(nothing: State<Boolean>) = nothing.value

private fun keptOf(kept: State<Boolean>) = kept.value

private fun menuOf(menu: MutableState<Boolean>) = menu.value

private fun setMenu(menu: MutableState<Boolean>, z: Boolean) {
    menu.value = z
}

// Releases the player when the effect leaves the composition.
private fun clipPlayerEffect(player: ClipPlayerHandle, scope: DisposableEffectScope): DisposableEffectResult =
    scope.onDispose { player.release() }

/**
 * Back first clears a selected guide, but only while guides are shown. Otherwise, while not
 * saving, an unsaved clip that was never saved asks to discard, and anything else closes the
 * review. Example: guides shown with one selected on an unsaved clip, so only the selection is
 * cleared and no discard prompt appears. While saving with nothing selected, back does nothing.
 */
internal fun onBackPressed(
    isSaving: Boolean,
    subject: ReviewSubject,
    isSaved: Boolean,
    showsGuides: MutableState<Boolean>,
    selectedGuide: MutableState<Uuid?>,
    asksToDiscard: MutableState<Boolean>,
    session: CaptureFacade,
) {
    if (showsGuidesOf(showsGuides) && selectedGuideOf(selectedGuide) != null) {
        setSelectedGuide(selectedGuide, null)
    } else if (!isSaving) {
        if (subject.source == ReviewSource.unsaved && !isSaved) {
            setAsksToDiscard(asksToDiscard, true)
        } else {
            close(session)
        }
    }
}

/**
 * Rounds the rect's top-left corner to whole pixels with roundToInt, which rounds halves up: left
 * 10.5 gives 11 and top 3.4 gives 3.
 */
private fun Density.guideOffset(rect: Rect) = IntOffset(rect.left.roundToInt(), rect.top.roundToInt())

private fun selectGuide(selectedGuide: MutableState<Uuid?>, it: Uuid?) {
    setSelectedGuide(selectedGuide, it)
}

/**
 * The new speed is written to state first and then read back for the player, so the label and the
 * playback rate get the same value from ReviewRules.nextSpeed.
 */
internal fun cycleRate(player: ClipPlayerHandle, rate: MutableDoubleState) {
    setRate(rate, ReviewRules.nextSpeed(rateOf(rate)))
    player.setRate(rateOf(rate))
}
