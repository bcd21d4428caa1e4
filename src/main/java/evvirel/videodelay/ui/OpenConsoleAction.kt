package evvirel.videodelay.ui

import androidx.compose.runtime.MutableState

/** Handler that opens the console with the captured state. */
internal class OpenConsoleAction(
  private val container: AppContainerApi,
  private val showsConnect: MutableState<Boolean>,
  private val showsConsoleIntro: MutableState<Boolean>,
) : () -> Unit {
  /**
   * The action holds the state references, so it can be handed out as a plain lambda.
   */
  override fun invoke() = openConsole(container, showsConnect, showsConsoleIntro)
}
