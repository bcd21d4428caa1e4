/*
 * Shows the kept takes in a sheet with tabs for recorded takes, automatic takes and, when the
 * platform has a video picker, importing from Photos. GallerySheet collects the gallery's takes
 * flow and filters it per tab with TakeGallery's recorded or automatic function. TakesGrid groups
 * the result by day and draws a TakeTile for each take. A tap resolves the take's review subject
 * for onChoose. A long press stores the take in deleting, which opens a confirmation dialog that
 * trashes it by id. The Photos tab runs the picker and then an import coroutine, showing a spinner
 * while that job is held and a message when failed is set.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.TakeGallery
import evvirel.videodelay.domain.DayCalendar
import evvirel.videodelay.domain.KeptTake
import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.ui.localization.LocalStrings
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The kept takes in tabs (my takes, automatic, and Photos where the platform picks videos), a
 * heading over each day. Choosing a take hands its review subject to [onChoose]; holding one asks
 * before it is deleted.
 */
@Composable
fun GallerySheet(
    container: AppContainerApi,
    onChoose: (ReviewSubject) -> Unit,
    onDismiss: () -> Unit,
) {
    val strings = LocalStrings.current
    val style = LocalStyle.current
    val platform = LocalPlatform.current
    val takes by container.gallery.takesFlow.collectAsState()
    // Both states survive recomposition but not leaving composition, so reopening the sheet starts
    // on the takes tab with no dialog open.
    var tab by remember { mutableStateOf(GalleryTab.takes) }
    var deleting by remember { mutableStateOf<KeptTake?>(null) }
    // Without a picker there is nothing to import, so the Photos tab is left out.
    val tabs = GalleryTab.entries.filter { it != GalleryTab.photos || platform.pickVideo != null }
    TitledSheet(strings["GALLERY.title"], onDismiss) {
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
            // itemShape receives each button's index among the filtered tabs, so the rounded outer
            // ends stay on the first and last button even when Photos is dropped.
            tabs.forEachIndexed { index, entry ->
                SegmentedButton(
                    selected = tab == entry,
                    onClick = { tab = entry },
                    shape = SegmentedButtonDefaults.itemShape(index, tabs.size),
                    icon = {},
                ) {
                    Text(
                        strings[
                            when (entry) {
                                // The when is used as an expression over GalleryTab and must cover
                                // every entry, so adding a tab requires a label key here.
                                GalleryTab.takes -> "GALLERY.myTakes"
                                GalleryTab.automatic -> "GALLERY.automatic"
                                GalleryTab.photos -> "GALLERY.photos"
                            },
                        ],
                    )
                }
            }
        }
        if (tab == GalleryTab.photos) {
            PhotosTab(container, onChoose)
        } else {
            // Both filters are companion function references with the same signature, so one value
            // serves either list tab. The photos tab never reaches this branch.
            val filter: (List<KeptTake>) -> List<KeptTake> =
                if (tab == GalleryTab.takes) TakeGallery.Companion::recorded
                else TakeGallery.Companion::automatic
            val shown = filter(takes)
            // fill = false lets the grid or empty notice take less than its weighted share, while
            // still keeping it from pushing the space-used row off the sheet.
            Box(Modifier.weight(1f, fill = false)) {
                when {
                    shown.isNotEmpty() ->
                        TakesGrid(shown, container, container.gallery, onChoose) { deleting = it }
                    // Recorded and automatic tabs have separate empty states, each with its own
                    // icon, title and message.
                    tab == GalleryTab.takes ->
                        EmptyTakes(AppIcons.FilmStack, "GALLERY.emptyTitle", "GALLERY.emptyMessage")
                    else ->
                        EmptyTakes(
                            AppIcons.skeleton,
                            "GALLERY.automaticEmptyTitle",
                            "GALLERY.automaticEmptyMessage"
                        )
                }
            }
            // The hold-to-delete hint appears only when there is at least one tile to hold.
            if (shown.isNotEmpty()) {
                Caption(strings["GALLERY.hold"], Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 16.dp))
            }
        }
        // byteCount formats the total with the strings' locale. With no takes the sum is 0.
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
            Caption(strings["GALLERY.spaceUsed"], Modifier.weight(1f))
            // Every kept take counts, whichever tab shows.
            Caption(GalleryRules.byteCount(takes.sumOf { it.bytes }, strings.locale))
        }
    }
    // The dialog exists only while deleting holds a take. Dismissing or cancelling clears it
    // without deleting. Confirming trashes the take by id, then clears it.
    deleting?.let { take ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            confirmButton = {
                TextButton(onClick = {
                    container.gallery.trash(take.id)
                    deleting = null
                }) { Text(strings["GALLERY.delete"], color = style.palette.record.compose()) }
            },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text(strings["ACTION.cancel"]) } },
            title = { Text(strings["GALLERY.deleteTitle"]) },
            text = { Text(strings["GALLERY.deleteMessage"]) },
        )
    }
}

/** The tiles of [takes] in as many columns as fit, a heading over each day's takes. */
@Composable
private fun TakesGrid(
    takes: List<KeptTake>,
    container: AppContainerApi,
    gallery: TakeGallery,
    onChoose: (ReviewSubject) -> Unit,
    onDelete: (KeptTake) -> Unit,
) {
    val strings = LocalStrings.current
    val layout = LocalWindowLayout.current
    // One DayCalendar is kept for the grid's lifetime and used for both grouping and headings, so
    // the two split days the same way.
    val calendar = remember { DayCalendar() }
    // now is captured once, in seconds as a Double, when the grid enters composition. Headings are
    // computed against it and are not refreshed while the grid stays shown.
    val now = remember { System.currentTimeMillis() / 1000.0 }
    BoxWithConstraints {
        val spacing = 8.dp
        // The fixed column count comes from the measured maxWidth, the layout's minimum tile width
        // and the 8 dp spacing, so it changes when the available width changes.
        LazyVerticalGrid(
            GridCells.Fixed(WindowLayoutRules.columns(maxWidth, WindowLayoutRules.galleryTileMinWidth(layout), spacing)),
            Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) {
            // Each day adds a heading item keyed by the day, then its takes keyed by id. Lazy grid
            // keys must be unique across both kinds of item.
            for ((day, dayTakes) in GalleryRules.days(takes, calendar)) {
                // maxLineSpan makes a heading fill a whole row whatever the column count.
                item(key = day, span = { GridItemSpan(maxLineSpan) }) {
                    Text(
                        GalleryRules.heading(day, now, calendar, strings),
                        Modifier.padding(top = 8.dp),
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                items(
                    dayTakes,
                    key = { it.id },
                    /*
                     * The grid supplies the scope; span decides the width from the take alone.
                     */
                    span = { GridItemSpan(1) },
                    /*
                     * Takes sharing a content type can reuse each other's composition.
                     */
                    // The default content type for grid items: none.
                    contentType = { null },
                ) { take ->
                    // Draws the tile for the take at an index, remembering its open and delete actions.
                    val clips = container.clips
                    // The lambda is remembered against gallery, take and onChoose, so TakeTile
                    // keeps the same click function until one of them changes. When subject
                    // returns null the tap does nothing.
                    val subjectAction = remember(gallery, take, onChoose) {
                        // Opens the take's review subject, if the gallery has one for it.
                        fun() {
                            gallery.subject(take)?.let(onChoose)
                        }
                    }
                    val deleteAction = remember(onDelete, take) {
                        // Hands the take to the delete callback.
                        fun() {
                            onDelete(take)
                        }
                    }
                    TakeTile(
                        take = take,
                        clips = clips,
                        onClick = subjectAction,
                        onDelete = deleteAction,
                    )
                }
            }
        }
    }
}

/** A take's thumbnail with its duration; a tap opens it, holding it asks to delete it. */
@Composable
private fun TakeTile(take: KeptTake, clips: ClipsHost, onClick: () -> Unit, onDelete: () -> Unit) {
    val strings = LocalStrings.current
    val style = LocalStyle.current
    // Null until the thumbnail is rendered, and stays null where it cannot be.
    val thumbnail by produceState<ImageBitmap?>(null, take) { value = clips.thumbnail(take) }
    // The formatted date is used only in the tile's spoken description, not drawn.
    val date = GalleryRules.dateAndTime(take.recordedAt, strings.locale)
    // The description is built from the recording date and time, so a screen reader announces each
    // take by when it was recorded.
    Box(
        Modifier.aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .background(style.palette.panel.compose())
            .semantics { contentDescription = strings.format(L.Gallery.takeOf(date), date) }
            .combinedClickable(onLongClick = onDelete, onClick = onClick),
    ) {
        // Until a thumbnail arrives, the tile shows only the panel colour behind the duration
        // badge.
        thumbnail?.let {
            Image(it, contentDescription = null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // The white duration text sits on a half-transparent black badge in the bottom-right
        // corner, so it stays readable over any thumbnail.
        Text(
            GalleryRules.duration(take.seconds),
            Modifier.align(Alignment.BottomEnd).padding(4.dp)
                .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(4.dp))
                .padding(horizontal = 4.dp, vertical = 1.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** What an empty tab shows: an icon over a title and a message. */
@Composable
private fun EmptyTakes(icon: ImageVector, titleKey: String, messageKey: String) {
    val strings = LocalStrings.current
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // titleKey and messageKey are localization keys, looked up here rather than by the caller.
        Text(strings[titleKey], style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Caption(strings[messageKey])
    }
}

/** Picks a video through the platform and opens it; while it loads a spinner shows. */
@Composable
private fun PhotosTab(container: AppContainerApi, onChoose: (ReviewSubject) -> Unit) {
    val strings = LocalStrings.current
    val style = LocalStyle.current
    val pickVideo = LocalPlatform.current.pickVideo
    // Leaving the sheet cancels a running import, which then discards its copy.
    val scope = rememberCoroutineScope()
    // Both states are handed to importPicked along with the picked video. loading holds the
    // running import job, and a non-null job is what shows the spinner.
    val failed = remember { mutableStateOf(false) }
    val loading: MutableState<Job?> = remember { mutableStateOf(null) }
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // While a job is held, the button is replaced by the spinner, so no second pick can start
        // until loading is cleared.
        if (loading.value != null) {
            CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 2.dp)
            Caption(strings["GALLERY.loading"])
        } else {
            TextButton(
                onClick = {
                    failed.value = false
                    pickVideo?.invoke { picked ->
                        // A cancelled pick leaves the tab as it was.
                        if (picked != null) {
                            // The job is launched in the composition's scope and stored at once,
                            // so the spinner replaces the button on the next recomposition after a
                            // pick.
                            loading.value = scope.launch { importPicked(container, picked, onChoose, failed, loading) }
                        }
                    }
                },
            ) {
                Icon(AppIcons.gallery, contentDescription = null, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text(strings["GALLERY.fromPhotos"])
            }
        }
        if (failed.value) {
            Text(
                strings["GALLERY.importFailed"],
                color = style.palette.warning.compose(),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Shared caption style: small body text in the on-surface-variant colour, centred.
 */
@Composable
private fun Caption(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
    )
}
