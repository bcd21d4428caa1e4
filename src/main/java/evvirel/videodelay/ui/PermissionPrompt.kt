/*
 * Renders the camera-permission message as a centered column, reading text from LocalStrings and
 * hooks from LocalPlatform. A PlatformUi must be provided above this composable, because
 * LocalPlatform's default throws. Any state other than denied shows only the icon and the asking
 * title. Denied adds the explanation and, only when the platform supplies openAppSettings, a
 * prominent button that calls it.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import evvirel.videodelay.domain.CameraPermission
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.ui.localization.LocalStrings
import evvirel.videodelay.ui.resources.Res
import evvirel.videodelay.ui.resources.ui_open_settings

/**
 * The camera-permission prompt. It asks for access and, once denied, explains how to enable it
 * and offers a button to the app's settings where the platform has one.
 */
@Composable
fun PermissionPrompt(permission: CameraPermission, modifier: Modifier = Modifier) {
    // The dark palette is forced whatever the ambient style is, to match the white icon and title.
    // This copied style is also the one passed to the settings button.
    val s = LocalStyle.current.copy(palette = Palette.dark)
    val strings = LocalStrings.current
    val platform = LocalPlatform.current
    // Only the exact denied value counts here, so every other permission state falls back to the
    // asking text.
    val deniedPrompt = permission == CameraPermission.denied
    Column(
        modifier = modifier.padding(28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            AppIcons.noPicture,
            contentDescription = null,
            modifier = Modifier.size(38.dp),
            tint = Color.White,
        )
        // The string key is built from the state, so denied reads PERMISSION.denied and anything
        // else reads PERMISSION.asking.
        Text(
            text = strings["PERMISSION.${if (deniedPrompt) "denied" else "asking"}"],
            color = Color.White,
            textAlign = TextAlign.Center,
            style = systemStyle(FontWeight.SemiBold, 17.sp),
        )
        if (deniedPrompt) {
            Text(
                text = strings["PERMISSION.explanation"],
                modifier = Modifier.widthIn(max = 360.dp),
                color = s.palette.onGlassSecondary.compose(),
                textAlign = TextAlign.Center,
                style = systemStyle(FontWeight.Normal, 13.sp),
            )
            // It is read into a local because the interface property cannot be smart-cast, and the
            // local lets the null check narrow it for onClick.
            val openSettings = platform.openAppSettings
            if (openSettings != null) {
                StartButton(
                    title = strings.string(Res.string.ui_open_settings),
                    icon = AppIcons.settings,
                    isProminent = true,
                    style = s,
                    onClick = openSettings,
                )
            }
        }
    }
}
