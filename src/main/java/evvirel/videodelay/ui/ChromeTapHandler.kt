package evvirel.videodelay.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * A tap toggles the chrome; the state itself lives in the caller.
 */
internal class ChromeTapHandler(
    private val showsChrome: MutableState<Boolean>,
) : PointerInputEventHandler {
    /**
     * Runs inside pointerInput, and detectTapGestures keeps looping, so every tap flips the flag
     * once.
     */
    override suspend fun PointerInputScope.invoke() {
        // Reads the current value at tap time, so rapid taps alternate correctly.
        detectTapGestures(onTap = { showsChrome.value = !showsChrome.value })
    }
}
