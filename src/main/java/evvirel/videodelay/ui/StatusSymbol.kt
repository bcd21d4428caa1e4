/*
 * Pairs each status category with the icon that StatusMessage shows beside its text.
 */
package evvirel.videodelay.ui

import androidx.compose.ui.graphics.vector.ImageVector

enum class StatusSymbol(
    val icon: ImageVector,
) {
    warning(AppIcons.warning),
    saved(AppIcons.saved),
    saving(AppIcons.saving),
    record(AppIcons.startRecord),
    filling(AppIcons.filling),
    hot(AppIcons.hot),
    noPicture(AppIcons.noPicture),
    athlete(AppIcons.athlete),
}
