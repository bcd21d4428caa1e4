/*
 * Two reusable composable lambdas that draw the download and burn icons without content
 * descriptions.
 */
package evvirel.videodelay.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ReviewSaveIcons {
  internal val downloadIcon: @Composable () -> Unit = {
    Icon(AppIcons.download, null)
  }

  internal val burnIcon: @Composable () -> Unit = {
    Icon(AppIcons.Burn, null)
  }
}
