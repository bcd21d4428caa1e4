package evvirel.videodelay.ui.console

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.unit.IntSize
import evvirel.videodelay.application.ConsoleFacade
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.PairingPayload
import evvirel.videodelay.ui.localization.Languages
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Host services the console UI needs: rendering, sizes, pairing images and localization.
 */
interface ConsoleContainerApi {
    val console: ConsoleFacade
    val languages: Languages
    val languageChoice: StateFlow<String>
    /** Surface rendue pour un emplacement ; fournie par l'hote. */
    @Composable fun Picture(emplacement: EmplacementID, modifier: Modifier)

    /** Taille d'affichage d'un emplacement. */
    fun displaySize(emplacement: EmplacementID): StateFlow<IntSize>

    /** Image QR de jumelage ; null si indisponible. */
    fun qrCode(payload: PairingPayload): ImageBitmap?

    /** Reduction des animations ; faux par defaut. */
    val reduceMotion: StateFlow<Boolean>
        get() = NoReduceMotion

    /** Cameras locales listees ; faux par defaut. */
    val listsLocalCameras: Boolean
        get() = false

    /** Curseur de redimensionnement ; null = curseur par defaut. */
    fun resizeIcon(horizontal: Boolean): PointerIcon? = null
}

/**
 * Shared default for reduceMotion; exposed read-only so it remains false.
 */
internal val NoReduceMotion: StateFlow<Boolean> = MutableStateFlow(false)
