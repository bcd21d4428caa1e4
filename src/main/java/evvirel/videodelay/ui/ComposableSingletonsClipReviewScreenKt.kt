package evvirel.videodelay.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsClipReviewScreenKt {
  /**
   * Shared icon lambdas are held once here so recompositions reuse the same instance; both icons
   * pass a null content description.
   */
  internal val downloadIconLambda: @Composable () -> Unit = {
    Icon(AppIcons.download, null)
  }

  internal val burnIconLambda: @Composable () -> Unit = {
    Icon(AppIcons.Burn, null)
  }
}
