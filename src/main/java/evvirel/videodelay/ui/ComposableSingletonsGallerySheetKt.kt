package evvirel.videodelay.ui

import androidx.compose.runtime.Composable

internal object ComposableSingletonsGallerySheetKt {
  /**
   * Empty composable used where a slot needs content but nothing should render.
   */
  internal val placeholderLambda: @Composable () -> Unit = {}

  internal val emptyGalleryLambda: @Composable () -> Unit = {
    EmptyTakes(AppIcons.FilmStack, "GALLERY.emptyTitle", "GALLERY.emptyMessage")
  }

  /**
   * Distinct empty state for the automatic gallery, with its own icon and message keys.
   */
  internal val automaticEmptyGalleryLambda: @Composable () -> Unit = {
    EmptyTakes(
      AppIcons.Skeleton,
      "GALLERY.automaticEmptyTitle",
      "GALLERY.automaticEmptyMessage"
    )
  }
}
